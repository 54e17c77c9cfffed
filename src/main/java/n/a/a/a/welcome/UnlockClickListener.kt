/*
 * Dismisses the unlock dialog and opens UnlockActivity with argument 1. Unlike the ad path, it
 * shows no ad first.
 */
package n.a.a.a.welcome

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import `in`.belteno.app.ui.unlock.UnlockActivity

internal class UnlockClickListener(private val owner: Activity, private val dialog: AlertDialog) : (View) -> Unit {

    override fun invoke(v: View) {
        dialog.dismiss()
        owner.startActivity(
            UnlockActivity.newIntent(owner, 1)
        )
    }
}
