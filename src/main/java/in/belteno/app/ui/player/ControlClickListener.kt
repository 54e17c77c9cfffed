package `in`.belteno.app.ui.player

import android.view.View
import kotlinx.android.synthetic.main.activity_player2.*

/**
 * The player's buttons by index: 0 mute, 1 full volume (through the volume bar), 2 play or pause,
 * 3 next and 4 previous mood (through the pager).
 */
class ControlClickListener(private val index: Int, private val activity: Player2Activity) : (View) -> Unit {
    override fun invoke(v: View) {
        with(activity) {
            when (index) {
                0 -> seekBarVolume.progress = 0
                1 -> seekBarVolume.progress = seekBarVolume.max
                2 -> playerService?.playOrPause()
                3 -> pager.currentItem = pager.currentItem + 1
                else -> pager.currentItem = pager.currentItem - 1
            }
        }
    }
}
