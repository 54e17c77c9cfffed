/*
 * Starts the app. On the first run it records the install time and sets show_unlock_screen; it
 * then connects billing and requests notification templates. Routing waits for an account but not
 * for billing, so the billing callbacks may arrive after the screen has moved on.
 */
package `in`.belteno.app.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.base.BaseActivity
import app.data.remote.SyncViewModelFactory
import app.data.remote.UserViewModel
import app.subscription.NotificationScheduler
import app.subscription.SubscriptionPriceListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import `in`.belteno.app.R
import `in`.belteno.app.ui.onboard.FeaturedBoardingActivity
import `in`.belteno.app.ui.welcome.WelcomeActivity
import unnamed.ReminderScheduler

/**
 * The launcher: makes sure there is an account (anonymous at first), notes the install time for
 * the seven-day unlock offer, reads the subscription prices and any owned purchase from billing,
 * schedules the start-up notifications, then opens the onboarding or the home screen.
 */
class SplashActivity : BaseActivity(), PurchasesUpdatedListener, BillingClientStateListener {

    private lateinit var billingClient: BillingClient

    override fun getLayoutId() = R.layout.activity_splash

    override fun handleIntent(bundle: Bundle?, intent: Intent?) {
        // A stored 0, or no stored value, marks the first start.
        val firstStart = pref.getLong("install_time", 0L) == 0L
        if (firstStart) {
            pref.setLong("install_time", System.currentTimeMillis())
            pref.setBoolean("show_unlock_screen", true)
        }
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(this)

        val viewModel = ViewModelProviders.of(this, SyncViewModelFactory(db))[UserViewModel::class.java]
        // The session reminder is requested on every start; which welcome template follows depends
        // on firstStart.
        viewModel.fetchNotificationTemplate("session_reminder_notification", NotificationScheduler(this))
        if (firstStart) {
            viewModel.fetchNotificationTemplate("welcome_notification", ReminderScheduler(0, this))
        } else {
            viewModel.fetchNotificationTemplate("welcome_back_notification", ReminderScheduler(1, this))
        }

        if (auth.currentUser == null) {
            // Routes on completion whether the sign-in succeeded or failed.
            auth.signInAnonymously().addOnCompleteListener { route() }
        } else {
            route()
        }
    }

    private fun route() {
        // isFirstTime defaults to true, so a fresh install goes to onboarding.
        val next = if (pref.getBoolean("isFirstTime", true)) FeaturedBoardingActivity::class.java
        else WelcomeActivity::class.java
        startActivity(Intent(this, next))
        // Finishing keeps the splash out of the back stack.
        finish()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Without a billing connection neither prices nor owned purchases are read.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf("zen_lounge_sub_month", "zen_lounge_sub_year")).setType("subs").build()
        billingClient.querySkuDetailsAsync(params, SubscriptionPriceListener)
        val user = auth.currentUser
        // A permanently signed-in account skips the owned-purchase check; only anonymous or absent
        // users get it.
        if (user != null && !user.isAnonymous) return
        for (type in listOf(BillingClient.SkuType.INAPP, "subs")) {
            // A synchronous query, made for in-app items and then for subscriptions.
            val owned = billingClient.queryPurchases(type).purchasesList
            if (!owned.isNullOrEmpty()) {
                // Any owned item sets pro_intent_found; an owned in-app item also sets
                // pro_intent_inapp.
                pref.setBoolean("pro_intent_found", true)
                if (type == BillingClient.SkuType.INAPP) pref.setBoolean("pro_intent_inapp", true)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }
}
