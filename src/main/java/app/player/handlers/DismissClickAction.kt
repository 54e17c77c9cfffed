/*
 * Click handler that dismisses the alert dialog it was built with and ignores the clicked view.
 */
package app.player.handlers

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissClickAction(private val dialog: AlertDialog): (View) -> Unit {

    override fun invoke(it: View) {
        dialog.dismiss()
    }

}
