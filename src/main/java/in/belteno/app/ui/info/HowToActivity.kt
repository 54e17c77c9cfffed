/*
 * Shows how-to content with a go-premium button. The button and its heading are hidden when isPro
 * is true, and the button sends the user onward by sign-in state.
 */
package `in`.belteno.app.ui.info

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import `in`.belteno.app.R
import `in`.belteno.app.ui.authentication.LoginActivity
import `in`.belteno.app.ui.subscription.SubscriptionActivity
import kotlinx.android.synthetic.main.activity_how_to.*
import app.utils.onClick
import app.utils.visible

class HowToActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_how_to

    override fun handleIntent(extras: Bundle?, intent: Intent?) {
        btnGoPremiumHeading.visible(!isPro)
        btnGoPremium.visible(!isPro)
        btnGoPremium.onClick {
            // Only a signed-in, non-anonymous user reaches the subscription screen; an anonymous
            // user or no user at all goes to login.
            if (auth.currentUser != null) {
                if (auth.currentUser!!.isAnonymous) startActivity(LoginActivity.createIntent(this, false))
                else startActivity(SubscriptionActivity.newIntent(this))
            } else startActivity(LoginActivity.createIntent(this, false))
            finish()
        }

    }
}
