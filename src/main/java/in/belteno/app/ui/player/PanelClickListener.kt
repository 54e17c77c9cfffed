package `in`.belteno.app.ui.player

import android.content.Intent
import android.view.View
import `in`.belteno.app.ui.dialog.DialogEqualizerActivity
import `in`.belteno.app.ui.dialog.DialogTimerActivity
import `in`.belteno.app.ui.unlock.UnlockActivity

/**
 * The panel's buttons by index: 0 the sound mixer, 1 the sleep timer, 2 the join-the-movement
 * unlock screen.
 */
class PanelClickListener(private val index: Int, private val activity: Player2Activity) : (View) -> Unit {
    override fun invoke(v: View) {
        activity.startActivity(when (index) {
            0 -> Intent(activity, DialogEqualizerActivity::class.java)
            1 -> Intent(activity, DialogTimerActivity::class.java)
            else -> UnlockActivity.newIntent(activity, 2)
        })
    }
}
