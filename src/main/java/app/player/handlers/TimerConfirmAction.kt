/*
 * Applies the chosen timer. The label and minutes come from Ref holders shared with
 * TimerSeekAction. The label goes on the timer button, the dialog closes, and the music service's
 * timer starts.
 */
package app.player.handlers

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ids.ViewIds.btnTimer
import `in`.belteno.app.ui.player.PlayerActivity
import kotlin.jvm.internal.Ref

/**
 * Handles confirmation of the selected timer value
 */
class TimerConfirmAction(
    private val activity: PlayerActivity, private val label: Ref.ObjectRef<String>,
    private val dialog: AlertDialog,
    private val minutes: Ref.IntRef
) : (View) -> Unit {

    override fun invoke(it: View) {
        activity.findViewById<TextView>(btnTimer).text = label.element
        dialog.dismiss()
        activity.musicService?.let {
            // The service timer is set in seconds, so minutes are multiplied by 60: 90 minutes
            // becomes 5400. With no service, only the label changes.
            it.timerSeconds = minutes.element * 60
            it.startTimer()
        }

    }


}
