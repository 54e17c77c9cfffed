/*
 * Pairs a purchase id and count with billing SkuDetails, null until set.
 */
package app.model

import com.android.billingclient.api.SkuDetails

data class ModelTreePurchase(val id: String,
                             val count: Int,
                             var details : SkuDetails? = null)
