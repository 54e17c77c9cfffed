/*
 * Handles the SKU query result. On an OK response with a non-empty list, it looks for the
 * activity's pro SKU. If found, it shows the buy button, labels it with the price and wires it to
 * PurchaseClickListener.
 */
package app.purchase.ui

import android.widget.Button
import app.ads.checkTag
import app.utils.setOnClick
import app.utils.visibility
import `in`.belteno.app.R
import `in`.belteno.app.ui.purchase.PurchaseActivity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuDetailsListener(private val activity: PurchaseActivity): SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // A responseCode of 0 is the billing library's OK code. The isNullOrEmpty check means
        // skuDetailsList is non-null at the `!!`.
        if (billingResult.responseCode == 0 && skuDetailsList.isNullOrEmpty()
                        .not()
        ) {
            skuDetailsList!!.forEach {
                checkTag("PURCHASE_ACTIVITY")
                // Only the SKU matching the activity's proSku, ignoring case, reveals the buy
                // button; the button label shows that SKU's price text.
                if(it.sku.equals(activity.proSku, ignoreCase = true)) {
                    activity.findViewById<Button>(R.id.btnBuyPro).run {
                        this.visibility(true)
                        this.text = activity.getString(R.string.purchase) + " " + it.price
                        // If more than one entry matches, each one overwrites the label and
                        // listener, so the last match wins.
                        this.setOnClick(PurchaseClickListener(activity, it))
                    }
                }
            }
        }
    }
}
