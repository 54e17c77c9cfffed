/*
 * Turns a timer seek position into minutes and an hh:mm label. Both are stored in Ref holders that
 * the confirm action reads later, and the raw position is kept on the activity.
 */
package app.player.handlers

import android.view.View
import android.widget.TextView
import app.ids.ViewIds.tvPercentCompleted
import app.ads.checkTag
import `in`.belteno.app.ui.player.PlayerActivity
import kotlin.jvm.internal.Ref

/**
 * Handles timer adjustments
 */
class TimerSeekAction(
    private val activity: PlayerActivity,
    private val minutesHolder: Ref.IntRef,
    private val labelHolder: Ref.ObjectRef<String>,
    private val view: View
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        // The 0 to 100 value maps onto 0 to 720 minutes (12 hours) with integer division: 50 gives
        // 360, and 33 gives 237.
        val minutes = (12 * 60 * value)/100
        minutesHolder.element = minutes
        val h = minutes.div( 60)
        val m = minutes.rem(60)
        // Both parts are zero-padded to two digits, so 237 minutes becomes 03:57 and 360 becomes
        // 06:00.
        val hours = String.format("%02d", h)
        val mins = String.format("%02d", m)
        labelHolder.element = "$hours:$mins"
        view.findViewById<TextView>(tvPercentCompleted).text = labelHolder.element
        checkTag("PLAYER_ACTIVITY")
        activity.timerProgress = value
    }


}
