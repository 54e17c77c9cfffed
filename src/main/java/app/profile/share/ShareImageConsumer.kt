/*
 * Receives the image Uri from ShareImageCallable. It logs a share analytics event, dismisses the
 * dialog and opens a chooser to send the JPEG.
 */
package app.profile.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.belteno.app.MyApp
import `in`.belteno.app.R
import io.reactivex.functions.Consumer

class ShareImageConsumer(val owner: ShareDialogClickListener): Consumer<Uri> {

    override fun accept(contentUri: Uri?) {
        MyApp.getAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply { putString("select_item","share my profile") })
        owner.dialog.dismiss()
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // The read grant lets the receiving app open the FileProvider Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        owner.activity.startActivity(Intent.createChooser(shareIntent, owner.activity.getString(R.string.share_stats)))
    }

}
