package app.purchase.ui

import android.view.View
import `in`.belteno.app.ui.purchase.PurchaseActivity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

/**
 * Click handler that starts the Play Billing purchase flow for one SKU, using the activity's
 * billingClient.
 */
class PurchaseClickListener(private val activity: PurchaseActivity, private val skuDetails: SkuDetails): (View) -> Unit {

    override fun invoke(clickedView: View) {
        val billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        activity.billingClient.launchBillingFlow(activity, billingFlowParams)
    }

}
