/*
 * Function-typed click handler that treats a tap on any view as a back press.
 */
package app.catalog.load

import android.view.View
import `in`.belteno.app.ui.dialog.DialogEqualizerActivity

class BackPressClickHandler(private val activity: DialogEqualizerActivity) : Function1<View, Unit> {

    override fun invoke(v: View) {
        activity.onBackPressed()
    }
}
