/*
 * Click handler that dismisses the player activity's current dialog and does nothing when that
 * dialog is null.
 */
package app.player.handlers

import android.view.View
import `in`.belteno.app.ui.player.PlayerActivity

class DismissDialogClickAction(private val activity: PlayerActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.dialog?.dismiss()

    }
}
