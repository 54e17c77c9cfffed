/*
 * Billing callback that, on an OK response, copies the display prices of the monthly and yearly
 * subscription SKUs into ZenTrees fields. Any other response code, or a null or empty list, leaves
 * those fields unchanged.
 */
package app.subscription

import app.data.ZenTrees
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

object SubscriptionPriceListener : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                // Other SKUs are ignored; if a SKU appears twice, its last entry wins.
                for (detail in skuDetailsList) {
                    if (detail.sku == "zen_lounge_sub_month") {
                        ZenTrees.currentName = detail.price
                    }
                    if (detail.sku == "zen_lounge_sub_year") {
                        ZenTrees.currentId = detail.price
                    }
                }
            }
        }

    }
}
