/*
 * Final step of the profile share flow. It receives the image URI, logs an analytics event and
 * opens a chooser that sends the JPEG. It then brings back the status views that
 * StatisticClickHandler hid before the capture.
 */
package app.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.ids.ViewIds
import app.utils.ViewUtils
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import io.reactivex.functions.Consumer
import android.widget.TextView

class ShareProfileConsumer(private val parent: StatisticClickHandler) : Consumer<Uri> {
    override fun accept(uri: Uri) {
        val bundle = Bundle()
        bundle.putString("select_item", "share my profile")
        MyApp.getAnalytics()
            .logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
        val activity = parent.activity
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The receiving app needs this grant to read the FileProvider content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_stats)))
        val percentStatusView: TextView = parent.activity.findViewById(ViewIds.tvPercentStatus)
        // The percent status view is shown again every time a share completes.
        ViewUtils.setVisible(percentStatusView, true)
        val isTimerSet = parent.activity.pref.getFlag("is_timer_set")
        val setTimerView: TextView = parent.activity.findViewById(ViewIds.tvSetTimer)
        // The timer view's tag holds an integer string: the progress, or the layout's 0.
        val tag: Int = setTimerView.tag.toString().toInt()
        // The set-timer hint returns only when the tag is nonzero, below 75 and no timer is set.
        // For example, tag 40 with is_timer_set false shows it, while tag 80 or tag 0 leaves it
        // hidden.
        if (tag != 0 && tag < 75 && !isTimerSet) {
            ViewUtils.setVisible(parent.activity.findViewById<TextView>(ViewIds.tvSetTimer), true)
        }
    }
}
