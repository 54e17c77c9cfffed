/*
 * Takes the result of a subscription SKU query and fills in the activity's purchase UI. The
 * progress bar is hidden in every case. For an OK result with at least one SKU, each recognised
 * SKU reveals its monthly or yearly card, shows its localized price and gets a click handler
 * carrying those SkuDetails. Other SKUs are ignored, so a card stays hidden when its SKU is
 * absent. Any other result shows a "nothing found" toast.
 */
package ui.subscription.billing

import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.ids.ViewIds
import app.ads.checkTag

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import app.utils.setOnClick
import app.utils.setVisible
import app.utils.showToast

import `in`.belteno.app.R
import `in`.belteno.app.ui.subscription.SubscriptionActivity

class SkuDetailsListener(private val activity: SubscriptionActivity) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        val progressBar = activity.findViewById<ProgressBar>(ViewIds.iv_progress_view)
        // Hidden before the outcome is checked, so the spinner stops on success and on failure
        // alike.
        progressBar.setVisible(false)
        // An OK response with a null or empty list also goes to the toast branch.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && skuDetailsList != null && skuDetailsList.isNotEmpty()
        ) {

            skuDetailsList.toString()
            checkTag("SUBSCRIPTION_ACTIVITY")

            // Each SKU is matched against both ids independently, so one response can enable both
            // cards.
            skuDetailsList.forEach { skuDetails ->

                if (skuDetails.sku == "zen_lounge_sub_month") {
                    activity.findViewById<CardView>(ViewIds.monthly_sub_view).setVisible(true)
                    activity.findViewById<TextView>(ViewIds.tv_price_sub_month).text =
                        skuDetails.price
                    // The handler holds this SkuDetails, so a tap buys the exact product whose
                    // price is shown.
                    activity.findViewById<CardView>(ViewIds.monthly_sub_view).setOnClick(
                        MonthlyPurchaseClick(
                            activity,
                            skuDetails
                        )
                    )
                }

                if (skuDetails.sku == "zen_lounge_sub_year") {

                    activity.findViewById<CardView>(ViewIds.yearly_sub_view).setVisible(true)
                    activity.findViewById<TextView>(ViewIds.tv_price_sub_year).text =
                        skuDetails.price
                    activity.findViewById<CardView>(ViewIds.yearly_sub_view).setOnClick(
                        YearlyPurchaseClick(
                            activity,
                            skuDetails
                        )
                    )
                }
            }

        } else {
            // Covers billing errors and empty results alike with one generic message.
            activity.resources.getString(R.string.nothing_found).let {
                activity.showToast(it)
            }
        }
    }
}
