/*
 * Click handler that closes the dialog, opens the mood chooser, and sends an intent with the STOP
 * action to MusicPlayerService through startService. It then finishes the player activity, so the
 * chooser is what remains on screen.
 */
package app.player.handlers

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import `in`.belteno.app.service.MusicPlayerService
import `in`.belteno.app.ui.mood.ChooseMoodActivity
import `in`.belteno.app.ui.player.PlayerActivity

class StopAndChooseMoodAction(private val activity: PlayerActivity, private val dialog: AlertDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
        activity.startActivity(Intent(activity, ChooseMoodActivity::class.java))
        val intent = Intent(activity.applicationContext, MusicPlayerService::class.java)
        intent.action = "STOP"
        activity.startService(intent)

        activity.finish()
    }


}
