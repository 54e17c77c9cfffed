/*
 * Forwards each click to the callback with the button's tag, which must be an Int.
 */
package app.ui.button

import android.view.View
import android.widget.Button

class ButtonClickListener(private val callback: (Int) -> Unit, private val button: Button) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback(button.tag as Int)
    }
}
