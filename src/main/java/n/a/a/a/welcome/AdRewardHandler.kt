/*
 * Receives the outcome of a rewarded ad shown from the welcome screen. After a completed ad, it
 * opens the player, records the last mood's id in AppData.names, bumps its analytics count, counts
 * and plays the mood, then closes the welcome activity. An unfinished ad only produces a toast
 * asking the user to watch it fully.
 */
package n.a.a.a.welcome

import app.data.ZenTrees as AppData
import app.utils.ViewUtils
import `in`.belteno.app.R
import `in`.belteno.app.ui.player.Player2Activity
import `in`.belteno.app.ui.welcome.WelcomeActivity

internal class AdRewardHandler(private val unlockClick: AdUnlockClickListener) : (Boolean) -> Unit {

    override fun invoke(rewarded: Boolean) {
        if (rewarded) {
            // With no categories loaded, a rewarded ad does nothing at all: no player and no
            // toast. lastMood must be set beforehand, or the `!!` throws.
            if (AppData.categories.size > 0) {
                unlockClick.owner.startActivity(Player2Activity.newIntent(unlockClick.owner))
                AppData.names.add(unlockClick.owner.lastMood!!.id)
                unlockClick.owner.viewModel.incrementAnalyticCount(unlockClick.owner.lastMood!!.id)
                WelcomeActivity.countMoodChange(unlockClick.owner)
                WelcomeActivity.playMood(unlockClick.owner, unlockClick.owner.lastMood!!)
                unlockClick.owner.finish()
            }
        } else ViewUtils.showToast(
            unlockClick.owner,
            unlockClick.owner.getString(R.string.finish_whole_ad)
        )
    }
}
