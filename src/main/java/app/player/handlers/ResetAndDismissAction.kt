/*
 * Click handler that resets the player activity and only afterwards dismisses the dialog.
 */
package app.player.handlers

import android.view.View
import androidx.appcompat.app.AlertDialog
import `in`.belteno.app.ui.player.PlayerActivity

class ResetAndDismissAction(private val activity: PlayerActivity, private val dialog: AlertDialog) : (View) -> Unit{

    override fun invoke(it: View) {
        activity.reset()
        dialog.dismiss()
    }
}
