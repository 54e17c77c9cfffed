/*
 * Runs the subscription screen around a Play Billing client. handleIntent builds the client with
 * this activity as its purchase listener and starts the connection. Once setup reports OK, the
 * nested listener queries product details for three IDs as subscriptions. A completed purchase of
 * either subscription sets the pro flag in preferences and in isPro, writes a Firestore admin
 * notification, fetches a notification template, acknowledges the purchase and opens the mood list
 * in a cleared task. The skip button leaves the same way without buying.
 */
package `in`.belteno.app.ui.subscription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import `in`.belteno.app.R
import app.ids.ViewIds
import app.ads.checkTag
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.utils.setOnClickListener
import app.utils.setVisible
import app.utils.showMessage
import app.base.BaseActivity
import ui.subscription.billing.ReminderScheduler
import ui.subscription.billing.SkuDetailsListener
import `in`.belteno.app.ui.mood.MoodListActivity

class SubscriptionActivity : BaseActivity(), PurchasesUpdatedListener {
    lateinit var fvm: UserViewModel
    lateinit var billingClient: BillingClient
    /**
     * A single listener instance is kept for the activity's life and receives both the setup and
     * the disconnect callbacks from startConnection.
     */
    private val billingListener = BillingSetupListener()

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SubscriptionActivity::class.java)
        }
    }

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        fvm = ViewModelProviders.of(this, SyncViewModelFactory(db)).get(UserViewModel::class.java)
        // The billing library requires enablePendingPurchases before build. setListener(this)
        // sends every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        // The connection is asynchronous, so product details are only requested later, in
        // onBillingSetupFinished.
        billingClient.startConnection(billingListener)
        val skipButton = findViewById<TextView>(ViewIds.btn_skip_subs)
        setOnClickListener(skipButton) {
            // CLEAR_TOP with NEW_TASK removes any activities above an existing mood list, and
            // finish() drops this screen, so back does not return here.
            startActivity(MoodListActivity.createIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subscription
    }

    /**
     * A response code of 0 is OK in the billing library. An OK result with a null list falls
     * through to the final else and shows the generic error.
     */
    override fun onPurchasesUpdated(result: BillingResult, list: List<Purchase>?) {
        val responseCode = result.responseCode
        if (responseCode == 0 && list != null) {
            // Pending purchases and other product IDs are skipped. Only a PURCHASED state for one
            // of the two subscription IDs grants access.
            list.forEach { purchase ->
                if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    (purchase.sku == "zen_lounge_sub_month" || purchase.sku == "zen_lounge_sub_year")) {
                    pref.setBoolean("isPro", true)
                    isPro = true
                    // The !! throws if nobody is signed in when the purchase arrives.
                    val uid = auth.currentUser!!.uid
                    // Only the two subscription IDs reach this line, so anything that is not the
                    // month ID is the year ID.
                    val subType = if(purchase.sku == "zen_lounge_sub_month") 0 else 1 // 0 - Month, 1 - Year
                    // The date is stored as a string of epoch milliseconds, not as a number.
                    val map = hashMapOf(
                        "uid" to uid,
                        "status" to subType,
                        "type" to "subscribe",
                        "read" to false,
                        "date" to System.currentTimeMillis().toString(),
                        "platform" to "Android"
                    )
                    fvm.firestore.collection("admin_notifications").document().set(map)
                    fvm.fetchNotificationTemplate("subscription_notification", ReminderScheduler(this))
                    // Subscriptions must be acknowledged, or Google Play refunds them. A null
                    // token throws before any request is sent.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set"))
                        .build(), AcknowledgePurchaseResponseListener { billingResult2 ->
                        if (billingResult2.responseCode != 0) {
                            checkTag("SUBSCRIPTION_ACTIVITY")
                        } else {
                            checkTag("SUBSCRIPTION_ACTIVITY")
                        }
                    })
                    startActivity(MoodListActivity.createIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
                    finish()
                }
            }
        } else if (responseCode == 1) {
            // User cancellation and every other non-OK code produce the same generic message.
            checkTag("SUBSCRIPTION_ACTIVITY")
            showMessage(this, getString(R.string.something_went_wrong))
        } else {
            checkTag("SUBSCRIPTION_ACTIVITY")
            showMessage(this, getString(R.string.something_went_wrong))
        }
    }

    private inner class BillingSetupListener : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            checkTag("SUBSCRIPTION_ACTIVITY")
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            checkTag("SUBSCRIPTION_ACTIVITY")
            // A failed setup shows nothing, and no product query is made.
            if (billingResult.responseCode == 0) {
                val context = this@SubscriptionActivity
                if (billingClient.isReady) {
                    val progressBar = findViewById<ProgressBar>(ViewIds.iv_progress_view)
                    progressBar.setVisible(true)

                    val skuList = ArrayList<String>().apply {
                        add("zen_lounge_sub_month")
                        add("zen_lounge_sub_year")
                        add("zen_lounge")
                    }
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                        .apply {
                            setSkusList(skuList)
                            // "subs" is the billing library's subscription type, so all three IDs
                            // are queried as subscriptions.
                            setType("subs")
                        }
                        .build()

                    // SkuDetailsListener receives the query result, with this activity as its
                    // context.
                    val listener = SkuDetailsListener(context)
                    billingClient.querySkuDetailsAsync(skuDetailsParams, listener)
                } else {
                    showMessage(context, "Billing client is not ready yet")
                }
            }
        }
    }
}
