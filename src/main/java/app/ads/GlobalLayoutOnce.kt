/*
 * Runs the action once, after the view's next global layout pass, by unregistering itself before
 * invoking it.
 */
package app.ads

import android.view.View
import android.view.ViewTreeObserver

class GlobalLayoutOnce(private val view: View, private val action : () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
	override fun onGlobalLayout() {
		checkTag("AFTER VIEW INIT ")
		view.viewTreeObserver.removeOnGlobalLayoutListener(this)
		action.invoke()
	}
}
