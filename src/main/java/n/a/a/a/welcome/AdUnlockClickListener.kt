/*
 * Handles a tap on the dialog's ad-unlock option. It dismisses the dialog, then shows a loaded
 * rewarded ad with an AdRewardHandler that reaches the activity through owner. If no ad is loaded,
 * it opens UnlockActivity instead.
 */
package n.a.a.a.welcome

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ads.AdManager
import `in`.belteno.app.ui.unlock.UnlockActivity
import `in`.belteno.app.ui.welcome.WelcomeActivity

internal class AdUnlockClickListener(val owner: WelcomeActivity, private val dialog: AlertDialog) :
    (View) -> Unit {

    override fun invoke(v: View) {
        dialog.dismiss()
        if (AdManager.shared.isLoaded()) AdManager.shared.showAd(owner, AdRewardHandler(this))
        else {
            dialog.dismiss()
            owner.startActivity(
                UnlockActivity.newIntent(owner, 1)
            )
        }
    }
}
