/*
 * Applies the "welcome" section of a Firestore document to the welcome screen. It loads the image,
 * makes the image open the configured URL on tap, and shows the default message. If there is a
 * localized_message map, the entry for the device language replaces that message. A null result or
 * a missing or mistyped "welcome" map leaves the screen untouched.
 */
package n.a.a.a.welcome

import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import app.ids.ViewIds
import app.utils.ViewUtils
import app.utils.setOnClick
import `in`.belteno.app.ui.welcome.WelcomeActivity
import java.util.Locale

internal class WelcomeConfigListener<TResult>(val activity: WelcomeActivity) :
    OnSuccessListener<TResult> {

    override fun onSuccess(result: TResult) {
        (result as DocumentSnapshot?)?.let {
            (it["welcome"] as? HashMap<String, Any?>)?.let { map ->
                val imageString = map["image"] as? String?: ""
                // Any failure while loading the image is swallowed, so the URL and message are
                // still applied.
                try {
                    ViewUtils.loadImage(activity.findViewById<ImageView>(ViewIds.welcomeScreenImage), imageString)
                } catch (e: Exception) {}

                val url = map["url"] as? String?: ""
                // The click handler is attached even when the URL is empty. In that case
                // UrlOpenClickListener ignores the tap.
                activity.findViewById<ImageView>(ViewIds.welcomeScreenImage).setOnClick(
                    UrlOpenClickListener(this, url)
                )

                var message = map["message"] as? String?: ""
                activity.findViewById<TextView>(ViewIds.welcomeScreenMessage).text = message
                (map["localized_message"] as? HashMap<String, Any?>)?.let { localized ->
                    val locale = Locale.getDefault()
                    // Localized entries are keyed by the bare language code, such as "de" from a
                    // de-DE default locale. With no entry for that code, the default message
                    // stays.
                    message = localized[locale.language] as? String ?: message
                    activity.findViewById<TextView>(ViewIds.welcomeScreenMessage).text = message
                }
            }
        }
    }
}
