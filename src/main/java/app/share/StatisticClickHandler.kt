/*
 * On click, hides the percent-status and set-timer views so they do not appear in the captured
 * image. It then runs ShareImageTask through an Rx Single whose subscription is registered with
 * the activity. The URI goes to ShareProfileConsumer and errors go to ProfileErrorLogger; only the
 * consumer shows the views again.
 */
package app.share

import android.view.View
import android.widget.TextView
import app.ids.ViewIds
import app.utils.ViewUtils
import `in`.belteno.app.ui.stats.StatisticActivity
import io.reactivex.Single

class StatisticClickHandler(val activity: StatisticActivity) : ((View) -> Unit) {
    override fun invoke(it: View) {
        val percentStatusView: TextView = activity.findViewById(ViewIds.tvPercentStatus)
        ViewUtils.setVisible(percentStatusView, false)
        val setTimerView: TextView = activity.findViewById(ViewIds.tvSetTimer)
        ViewUtils.setVisible(setTimerView, false)
        activity.addDisposable(ViewUtils.applySchedulers(Single.fromCallable(ShareImageTask(this)))
            .subscribe(ShareProfileConsumer(this), ProfileErrorLogger))
    }
}
