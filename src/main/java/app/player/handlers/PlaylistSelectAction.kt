/*
 * Handles the outcome of a rewarded ad for a mood picked inside the player. A reward adds the mood
 * id to ZenTrees.names, shows it as now playing, sends it to the service and counts it. No reward
 * moves the pager back to the position of the mood that is currently playing.
 */
package app.player.handlers

import androidx.viewpager.widget.ViewPager
import app.data.ZenTrees
import app.ids.ViewIds
import app.model.ModelMood as MoodItem
import `in`.belteno.app.ui.player.Player2Activity

class PlaylistSelectAction(private val player: Player2Activity, private val sound: MoodItem) :
    (Boolean) -> Unit {
    override fun invoke(rewarded: Boolean) {
        if (rewarded) {
            ZenTrees.names.add(sound.id)
            player.showNowPlaying(sound)
            player.sendMoodToService()
            player.fvm.incrementAnalyticCount(sound.id)

        } else {
            player.currentMood?.let {list ->
                val index = player.moodList.indexOfFirst { it.id == list.id }
                var pager = player.findViewById<ViewPager>(ViewIds.pager)
                pager.currentItem = index
            }
        }
    }
}
