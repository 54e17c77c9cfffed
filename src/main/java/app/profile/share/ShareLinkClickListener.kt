/*
 * Handles the share-link choice. It logs an analytics event, sends plain text with a Play Store
 * link built from this app's package name, then dismisses the dialog.
 */
package app.profile.share

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import `in`.belteno.app.ui.profile.ProfileActivity
import androidx.appcompat.app.AlertDialog

class ShareLinkClickListener(private val activity: ProfileActivity, private val dialog: AlertDialog): (View) -> Unit {
    override fun invoke(clickedView: View) {
        MyApp.getAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply { putString("select_item","share link") })
        val appPackageName = activity.packageName
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT,"${activity.getString(R.string.share_link)}: https://play.google.com/store/apps/details?id=$appPackageName")
        shareIntent.type = "text/plain"
        // The intent is started directly, with no chooser around it, and the dialog is dismissed
        // only after startActivity returns.
        activity.startActivity(shareIntent)
        dialog.dismiss()
    }
}
