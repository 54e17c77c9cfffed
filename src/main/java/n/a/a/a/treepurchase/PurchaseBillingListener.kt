/*
 * Handles the result of a Play Billing SKU details query for the tree purchase screen. Each
 * configured tree package in AppData.trees is matched to a returned SKU by id, and a
 * ModelTreePurchase is built for it in AppData's order. The resulting list is handed to
 * TreePurchaseActivity.updateTreeOptions. If the query failed or returned nothing, the progress
 * bar is hidden and a "nothing found" toast is shown instead.
 */
package n.a.a.a.treepurchase

import android.widget.ProgressBar
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import app.ids.ViewIds
import app.ads.checkTag
import app.data.ZenTrees as AppData
import app.model.ModelTreePurchase
import app.utils.ViewUtils
import app.utils.setVisible
import `in`.belteno.app.R
import `in`.belteno.app.ui.tree_purchase.TreePurchaseActivity

internal class PurchaseBillingListener(private val activity: TreePurchaseActivity) :
    SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
            val trees = ArrayList<ModelTreePurchase>()
            AppData.trees.forEach {
                // A configured tree with no matching SKU is dropped. For example, three configured
                // trees and two returned SKUs give two options.
                val skuDetails = skuDetailsList.find { details -> details.sku == it.id }
                skuDetails.toString()
                checkTag("TREE_PURCHASE_ACTIVITY")
                if (skuDetails != null) trees.add(ModelTreePurchase(it.id, it.count, skuDetails))
            }
            TreePurchaseActivity.updateTreeOptions(activity, trees)
        } else {
            activity.findViewById<ProgressBar>(ViewIds.iv_progress).setVisible(false)
            ViewUtils.showToast(activity, activity.resources.getString(R.string.nothing_found))
        }
    }
}
