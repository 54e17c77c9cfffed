package `in`.belteno.app.ui.stats

import android.app.Activity
import android.content.Context
import android.widget.Toast

/**
 * Shows a short message over the given screen.
 */
class CustomToast(private val owner: Context) {
    fun showToast(activity: Activity, context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
