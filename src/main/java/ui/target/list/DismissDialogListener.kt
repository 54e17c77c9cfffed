/*
 * Closes the given dialog on click, whichever view was tapped.
 */
package ui.target.list

import android.view.View

import androidx.appcompat.app.AlertDialog

class DismissDialogListener(private val dialog: AlertDialog) : (View) -> Unit {

    override fun invoke(v: View) {
        dialog.dismiss()
    }

}
