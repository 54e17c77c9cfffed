/*
 * Shows an unlock screen whose heading depends on an integer origin passed in the launch intent,
 * and routes the user onward from its two buttons. newIntent stores the origin under a private
 * extra key, and handleIntent reads it back twice: once to pick the heading and again when skip is
 * tapped. Continue sends a signed-in, non-anonymous user to the subscription screen and anyone
 * else to login. Both buttons finish this activity after starting the next one.
 */
package `in`.belteno.app.ui.unlock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.base.BaseActivity
import app.data.ZenTrees
import app.ids.ViewIds
import `in`.belteno.app.R
import `in`.belteno.app.ui.authentication.LoginActivity
import `in`.belteno.app.ui.reminder.DialogReminderActivity
import `in`.belteno.app.ui.subscription.SubscriptionActivity
import app.utils.setOnClick

class UnlockActivity : BaseActivity() {

    companion object {
        /**
         * Extra key for the origin; it is private, so callers set the origin only through
         * newIntent.
         */
        private const val COMING_FROM = "IS_COMING_FROM"
        fun newIntent(context: Context, coming_from: Int): Intent {
            val intent = Intent(context, UnlockActivity::class.java)
            intent.putExtra(COMING_FROM, coming_from)
            return intent
        }
    }

    override fun getLayoutId() = R.layout.activity_unlock

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

        // The price label is written only when both shared values are non-empty; otherwise it
        // keeps the text from the layout.
        if (ZenTrees.currentName.isNotEmpty() && ZenTrees.currentId.isNotEmpty()) {
            findViewById<TextView>(ViewIds.tv_subs_price).text = String.format(
                "",
                ZenTrees.currentId,
                getString(R.string.per_year),
                ZenTrees.currentName,
                getString(R.string.a_month)
            )
        }

        // A missing extra gives -1 and a null intent gives null; neither matches a branch below,
        // so the heading keeps its layout text.
        val coming_from = intent?.getIntExtra(COMING_FROM, -1)

        // Origins 0 and 2 share the same heading; only origin 1 gets the unlock-all-tracks text.
        when (coming_from) {
            0 -> {
                findViewById<TextView>(ViewIds.tv_heading_unlock).text =
                    resources.getString(R.string.join_the_movement)
            }
            1 -> {
                findViewById<TextView>(ViewIds.tv_heading_unlock).text =
                    resources.getString(R.string.unlock_all_tracks)
            }
            2 -> {
                findViewById<TextView>(ViewIds.tv_heading_unlock).text =
                    resources.getString(R.string.join_the_movement)
            }
        }

        findViewById<CardView>(ViewIds.btnContinue).setOnClick {
            // Anonymous sessions are treated like no session, so they also go to login.
            if (auth.currentUser != null && !auth.currentUser!!.isAnonymous) {
                startActivity(SubscriptionActivity.newIntent(this))
            } else
                startActivity(LoginActivity.createIntent(this,false))
            // Runs after either branch, so pressing back from the next screen does not return
            // here.
            finish()
        }

        findViewById<CardView>(ViewIds.btnSkip).setOnClick {
            // Origins 1 and 2 just close; every other origin shows the reminder dialog first
            when (intent?.getIntExtra(
                COMING_FROM,
                -1
            )) {
                1, 2 -> {
                }
                else -> startActivity(DialogReminderActivity.createIntent(this, false))
            }
            finish()
        }
    }
}
