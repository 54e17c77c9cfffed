/*
 * Opens the configured welcome URL in whatever app handles ACTION_VIEW. When the URL is empty, a
 * tap does nothing.
 */
package n.a.a.a.welcome

import android.content.Intent
import android.net.Uri
import android.view.View

internal class UrlOpenClickListener(private val listener: WelcomeConfigListener<*>, private val url: String) : (View) -> Unit {

    override fun invoke(v: View) {
        if (url.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            listener.activity.startActivity(intent)
        }
    }
}
