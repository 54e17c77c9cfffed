/*
 * Acknowledge-purchase callback that ignores the result and only calls checkTag, through one
 * shared instance.
 */
package app.purchase.ui

import app.ads.checkTag
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

class BillingLogListener : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        checkTag("PURCHASE_ACTIVITY")
    }

    companion object {
        val instance = BillingLogListener()
    }
}
