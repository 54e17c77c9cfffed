/*
 * On click, shows the progress bar inside the dialog's view, then runs StatsImageTask through an
 * Rx Single registered with the activity. The URI goes to ShareStatsConsumer and errors go to
 * StatsErrorLogger.
 */
package app.share

import android.view.View
import android.widget.ProgressBar
import app.ids.ViewIds
import app.utils.ViewUtils
import `in`.belteno.app.ui.stats.ViewStatsActivity
import io.reactivex.Single
import androidx.appcompat.app.AlertDialog

class StatsShareClickHandler(
    val activity: ViewStatsActivity,
    val view: View,
    val dialog: AlertDialog
) : ((View) -> Unit) {
    override fun invoke(it: View) {
        ViewUtils.setProgressVisible(view.findViewById<ProgressBar>(ViewIds.progress), true)
        activity.addDisposable(ViewUtils.applySchedulers(Single.fromCallable(StatsImageTask(this)))
            .subscribe(ShareStatsConsumer(this), StatsErrorLogger))
    }
}
