/*
 * Logs a share-link analytics event, then sends a plain-text intent carrying the app's Play Store
 * link, built from its own package name, and dismisses the dialog that hosted the button.
 */
package app.share

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import `in`.belteno.app.ui.stats.ViewStatsActivity
import androidx.appcompat.app.AlertDialog

class ShareLinkClickHandler(
    private val activity: ViewStatsActivity,
    private val dialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.apply {
            MyApp.getAnalytics().apply {
                Bundle().apply {
                    putString("select_item", "share link")
                }.let { bundle ->
                    logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
                }
            }
            val appPackageName = packageName
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // The text is the share_link string, a colon, and the store URL, such as
            // ...details?id= followed by this app's package name.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT, "${getString(R.string.share_link)}: " +
                        "https://play.google.com/store/apps/details?id=$appPackageName"
            )
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
            dialog.dismiss()
        }
    }
}
