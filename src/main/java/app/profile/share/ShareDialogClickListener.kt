/*
 * Handles a click in the share dialog. It shows the dialog's progress bar, then runs
 * ShareImageCallable in a Single. The resulting image Uri goes to ShareImageConsumer and any error
 * goes to LogErrorConsumer. The subscription is handed to the activity's addDisposable.
 */
package app.profile.share

import android.view.View
import android.widget.ProgressBar
import app.utils.observeOnMainThread
import app.utils.setProgress
import `in`.belteno.app.R
import `in`.belteno.app.ui.profile.ProfileActivity
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single

class ShareDialogClickListener(val activity: ProfileActivity, private val view: View, val dialog: AlertDialog):
    (View) -> Unit {

    override fun invoke(clickedView: View) {
        // The progress bar is shown before the image is rendered, and it stays visible until the
        // dialog is dismissed by ShareImageConsumer.
        view.findViewById<ProgressBar>(R.id.progress).setProgress(visibility = true)
        activity.addDisposable(Single.fromCallable(ShareImageCallable<Any>(this))
            .observeOnMainThread()
            .subscribe(ShareImageConsumer(this), LogErrorConsumer)
        )
    }

}
