/*
 * Final step of the stats share flow: logs an analytics event, dismisses the handler's dialog,
 * then offers the generated JPEG through a chooser with read permission granted.
 */
package app.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import io.reactivex.functions.Consumer

class ShareStatsConsumer(private val parent: StatsShareClickHandler) : Consumer<Uri> {
    override fun accept(uri: Uri) {
        Bundle().apply { putString("select_item", "share my stats") }
            .let { bundle ->
                MyApp.getAnalytics()
                    .logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
            }
        // The dialog closes only here, once the image URI has arrived; on error it stays open.
        parent.dialog.dismiss()
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val activity = parent.activity
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_stats)))
    }
}
