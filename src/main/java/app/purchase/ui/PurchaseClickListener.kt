package app.purchase.ui

import android.view.View
import `in`.belteno.app.ui.purchase.PurchaseActivity
import p.b.a.a.f
import p.b.a.a.n_2

class PurchaseClickListener(private val activity: PurchaseActivity, private val skuDetails: n_2): (View) -> Unit {

    override fun invoke(clickedView: View) {
        val billingFlowParams = f
                .a()
                .a(skuDetails)
                .a()
        // Starts the purchase flow for the chosen SKU; the result comes back through the billing
        // client's listener.
        activity.billingClient.a(activity, billingFlowParams)
    }

}
