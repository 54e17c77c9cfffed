/*
 * Passes the view given at construction, not the click's argument, to the callback.
 */
package app.ads

import android.view.View

class ViewClickListener(private val view : View, val callback : (v: View) -> Unit) : View.OnClickListener{
	override fun onClick(v: View?) {
		callback.invoke(view)
	}
}
