/*
 * Sells tree packages as Google Play in-app purchases and credits them to the signed-in user in
 * Firestore. handleIntent builds the view model, the spinner adapter and the billing client, then
 * connects. A successful connection queries product details, and updateTreeOptions later fills the
 * spinner and reveals the confirm button. Confirming launches the billing flow for the chosen tree
 * and records it in selectedTree. onPurchasesUpdated matches the returned purchase against that
 * field before it updates Firestore, consumes the purchase and opens the profile.
 */
package `in`.belteno.app.ui.tree_purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.firestore.FieldValue
import `in`.belteno.app.R
import app.data.ZenTrees as TreeCatalog
import app.data.remote.UserViewModel as FireViewModel
import app.data.remote.SyncViewModelFactory
import app.model.ModelTreePurchase
import `in`.belteno.app.ui.authentication.LoginActivity
import app.base.BaseActivity
import n.a.a.a.treepurchase.NotificationScheduler
import n.a.a.a.treepurchase.PurchaseBillingListener
import n.a.a.a.treepurchase.TreeAdapter as AdapterTreePurchase
import n.a.a.a.treepurchase.TreeSpinnerListener
import `in`.belteno.app.ui.profile.ProfileActivity
import app.ads.checkTag
import kotlinx.android.synthetic.main.activity_tree_purchase.*
import app.utils.ViewUtils

class TreePurchaseActivity : BaseActivity(), PurchasesUpdatedListener {

    lateinit var fvm: FireViewModel
    /**
     * Assigned in handleIntent before startConnection, so the setup listener and purchase
     * callbacks can read it.
     */
    lateinit var billingClient: BillingClient
    val billingListener = BillingSetupListener()
    /**
     * Stays null until a billing flow is launched, so purchase results that arrive before any
     * confirm tap are ignored.
     */
    var selectedTree: ModelTreePurchase? = null

    override fun getLayoutId() = R.layout.activity_tree_purchase


    inner class BillingSetupListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {

            checkTag(TAG)
            // Only an OK setup result leads to the product query. Any other code leaves the
            // progress hidden and the spinner empty.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (billingClient.isReady) {
                    ViewUtils.setVisible(iv_progress, true)
                    val list = mutableListOf<String>()
                    // One product id per catalog tree plus a fixed extra id. For example, three
                    // catalog trees give a query for four ids.
                    list.addAll(TreeCatalog.trees.map { it.id })
                    list.add("zen_lounge_tree_ten")
                    val inAppParams = SkuDetailsParams.newBuilder()
                            .setSkusList(list)
                            .setType("inapp")
                            .build()
                    // The queried details go to PurchaseBillingListener, which receives this
                    // activity.
                    billingClient.querySkuDetailsAsync(inAppParams, PurchaseBillingListener(this@TreePurchaseActivity))
                } else {
                    ViewUtils.showToast(this@TreePurchaseActivity, getString(R.string.something_went_wrong))
                }
            }

        }

        override fun onBillingServiceDisconnected() {
        }
    }

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        fvm = ViewModelProviders.of(this, SyncViewModelFactory(db))[FireViewModel::class.java]

        val adapter = AdapterTreePurchase(this, android.R.layout.simple_spinner_item).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        number_trees.adapter = adapter

        // enablePendingPurchases is required by the billing library before build, and
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        billingClient =
                BillingClient.newBuilder(this)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build()

        billingClient.startConnection(billingListener)

        ViewUtils.setOnClick(btnConfirm) {

            // Indexes the adapter's items by spinner position. Those items exist only after
            // updateTreeOptions has filled them.
            val tree = adapter.items[number_trees.selectedItemPosition]
            // A tree without queried product details does nothing on tap.
            if (tree.details != null) {
                // Signed-out or anonymous users are sent to login instead of billing, and
                // selectedTree is left unchanged.
                if (auth.currentUser != null && !auth.currentUser!!.isAnonymous) {
                    val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(tree.details!!)
                            .build()

                    billingClient.launchBillingFlow(this, flowParams)
                    // Recording the tree lets onPurchasesUpdated compare each purchase's SKU with
                    // its id.
                    selectedTree = tree
                } else {
                    startActivity(LoginActivity.Companion.createIntent(this, true))
                }

            }


        }

    }


    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = result.responseCode

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases){

                    if (selectedTree != null && auth.currentUser != null){
                        // A purchase counts only if it matches the chosen tree and is fully
                        // PURCHASED, so pending purchases fall through untouched.
                        if (purchase.sku == selectedTree!!.id && purchase.purchaseState == Purchase.PurchaseState.PURCHASED){

                            val count = selectedTree!!.count


                            // FieldValue.increment adds on the server: with count 10 and
                            // trees_count 5, the field becomes 15. update fails if the user
                            // document does not exist.
                            fvm.firestore.collection("users")
                                    .document(auth.currentUser!!.uid)
                                    .update("trees_count", FieldValue.increment(count.toLong()))


                            // status holds the tree count as an Int, and date holds the epoch
                            // milliseconds as a string.
                            val notification = hashMapOf(
                                    "uid" to auth.currentUser!!.uid,
                                    "status" to count.toInt(),
                                    "type" to "purchase",
                                    "read" to false,
                                    "date" to System.currentTimeMillis().toString(),
                                    "platform" to "Android")

                            // document() with no argument creates a new random id, so each
                            // purchase adds its own notification.
                            fvm.firestore.collection("admin_notifications").document().set(notification)
                            fvm.fetchNotificationTemplate("tree_sponsor_notification", NotificationScheduler(this))

                            val purchaseToken = purchase.purchaseToken
                            val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                            // Consuming the purchase lets the same product be bought again.
                            billingClient.consumeAsync(params, ConsumeLogListener)

                            startActivity(Intent(this, ProfileActivity::class.java))
                            finish()
                        }
                    }
                }

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel and any other failure code both show the same generic toast.
            checkTag(TAG)
            ViewUtils.showToast(this, getString(R.string.something_went_wrong))
        } else {
            checkTag(TAG)
            ViewUtils.showToast(this, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Only calls checkTag; the consume result and token are not inspected.
     */
    object ConsumeLogListener : ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            checkTag(TAG)
        }
    }


    companion object{
        private const val TAG = "TREE_PURCHASE_ACTIVITY"

        /**
         * Casts the spinner's adapter, so it must run after handleIntent has installed it. The
         * progress indicator is hidden and the items replaced. The confirm button is shown only
         * for a non-empty list; an empty list leaves the button's visibility unchanged.
         */
        fun updateTreeOptions(activity: TreePurchaseActivity, treeList: List<ModelTreePurchase>){
            activity.run {
                ViewUtils.setVisible(iv_progress, false)

                val adapter = number_trees.adapter as AdapterTreePurchase
                adapter.items = treeList
                adapter.notifyDataSetChanged()
                // The selection listener is attached only once options have been delivered.
                number_trees.onItemSelectedListener = TreeSpinnerListener(this)

                if(treeList.isNotEmpty()){
                    ViewUtils.setVisible(btnConfirm, true)
                }

            }

        }

        fun createIntent(context: Context) = Intent(context, TreePurchaseActivity::class.java)
    }
}
