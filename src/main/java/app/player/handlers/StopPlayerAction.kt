/*
 * Click handler that dismisses the dialog first and then asks the player activity to stop
 * playback.
 */
package app.player.handlers

import android.view.View
import androidx.appcompat.app.AlertDialog
import `in`.belteno.app.ui.player.PlayerActivity

class StopPlayerAction(private val activity: PlayerActivity, private val dialog: AlertDialog): (View) -> Unit {

    override fun invoke(it: View) {
        dialog.dismiss()
        activity.stopPlayer()
    }


}
