package app.purchase.ui

import app.ads.checkTag
import p.b.a.a.b
import p.b.a.a.g

/**
 * Only logs a tag; the billing result is not inspected. A single shared instance is enough.
 */
class BillingLogListener : b {
    override fun a(billingResult: g) {
        checkTag("PURCHASE_ACTIVITY")
    }

    companion object {
        val instance = BillingLogListener()
    }
}
