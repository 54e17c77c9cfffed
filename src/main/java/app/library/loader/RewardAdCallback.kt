/*
 * Handles the outcome of a rewarded ad shown from the mood list. A reward adds the mood id to
 * ZenTrees.names, copies the activity's filtered moods into the shared category list, counts the
 * mood change, starts the mood service and opens the player. No reward only shows a toast asking
 * to finish the whole ad.
 */
package app.library.loader

import app.data.ZenTrees
import app.model.ModelMood as MoodItem
import app.utils.showToast
import `in`.belteno.app.R
import `in`.belteno.app.ui.mood.MoodListActivity
import `in`.belteno.app.ui.player.Player2Activity

class RewardAdCallback(private val owner: MoodListActivity, private val sound: MoodItem) :
    (Boolean) -> Unit {

    override fun invoke(rewarded: Boolean) {
        if (rewarded) {
            ZenTrees.names.add(sound.id)
            /**
             *  clone the list
             */
            ZenTrees.categories.clear()
            // The shared list is cleared just before this, so it ends up holding exactly the
            // current filtered moods and nothing left from an earlier screen.
            ZenTrees.categories.addAll(owner.filteredMoods)
            owner.fvm.incrementAnalyticCount(sound.id)
            MoodListActivity.incrementMoodChangeCount(owner)
            MoodListActivity.startMoodService(owner, sound)
            owner.startActivity(Player2Activity.newIntent(owner))
        } else {
            owner.showToast(owner.getString(R.string.finish_whole_ad))
        }
    }

}
