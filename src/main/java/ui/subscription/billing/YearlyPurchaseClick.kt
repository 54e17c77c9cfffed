/*
 * Starts the Play Billing purchase flow for the yearly subscription when its card is tapped. The
 * SkuDetails given at construction go into the flow parameters, and the tapped view itself is not
 * used.
 */
package ui.subscription.billing

import android.view.View

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

import `in`.belteno.app.ui.subscription.SubscriptionActivity

class YearlyPurchaseClick(
    private val activity: SubscriptionActivity,
    private val skuDetails: SkuDetails
) : (View) -> Unit {


    override fun invoke(v: View) {
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .apply { setSkuDetails(skuDetails) }
                .build()
        activity.billingClient.launchBillingFlow(activity, billingFlowParams)
    }

}
