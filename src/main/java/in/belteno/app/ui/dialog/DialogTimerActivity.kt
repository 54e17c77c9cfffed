/*
 * Lets the user pick a sleep-timer length on a SeekArc and sends it to MusicPlayerService as a
 * "timerDuration" action. The arc position is kept in MusicPlayerService.timerProgress, so
 * reopening the dialog restores it. That shared value changes only when the user saves.
 */
package `in`.belteno.app.ui.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import app.ads.checkTag
import app.base.BaseActivity
import app.ids.ViewIds
import app.utils.setBounceOnClickListener
import app.utils.setOnSeekArcChangeListener
import com.triggertrap.seekarc.SeekArc
import `in`.belteno.app.R
import `in`.belteno.app.service.MusicPlayerService

class DialogTimerActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_dialog_timer
    }

    @SuppressLint("SetTextI18n")
    override fun handleIntent(bundle: Bundle?, intent: Intent?) {
        var durationMinutes = 0
        var time = ""
        // This is a local copy. Tapping the root closes the dialog without writing it back, so the
        // stored position stays unchanged.
        var timerProgress = MusicPlayerService.timerProgress

        val seekArc = findViewById<SeekArc>(ViewIds.seekArcTimer)

        seekArc.setOnSeekArcChangeListener(
                onProgressChanged = {
                    // Arc progress (0-100) maps onto 0-720 minutes
                    durationMinutes = (720 * it) / 100

                    val hours = durationMinutes / 60
                    val minutes = durationMinutes % 60
                    val hoursText = String.format("%02d", hours)
                    val minutesText = String.format("%02d", minutes)
                    time = "$hoursText:$minutesText"
                    findViewById<TextView>(ViewIds.tvPercentCompleted).text = time
                    "$durationMinutes".checkTag("DialogTimer")
                    timerProgress = it
                }
        )


        findViewById<TextView>(ViewIds.btnSave).setBounceOnClickListener {
            val serviceIntent = MusicPlayerService.newIntent(this)
            serviceIntent.putExtra("duration", durationMinutes)
            serviceIntent.action = "timerDuration"
            startService(serviceIntent)

            // The arc position is stored so that the next opening can restore it.
            MusicPlayerService.timerProgress = timerProgress

            finish()
           
        }
        
        // With a saved position, durationMinutes is rebuilt here. Saving without moving the arc
        // therefore resends the same length. Integer division truncates: a progress of 25 gives
        // 180 minutes ("03 : 00"), and 1 gives 7.
        if (timerProgress > 0) {
            seekArc.progress = timerProgress


            durationMinutes = (720 * timerProgress) / 100

            val hours = durationMinutes / 60
            val minutes = durationMinutes % 60
            time = String.format("%02d : %02d", hours, minutes)
            findViewById<TextView>(ViewIds.tvPercentCompleted).text = time
        }

        // Closes the dialog without sending anything to the service.
        findViewById<RelativeLayout>(ViewIds.vRoot).setBounceOnClickListener {
            finish()
        }

    }
    
}
