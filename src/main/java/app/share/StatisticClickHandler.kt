package app.share

import android.view.View
import android.widget.TextView
import app.ids.ViewIds
import app.utils.ViewUtils
import `in`.belteno.app.ui.stats.StatisticActivity
import io.reactivex.Single

class StatisticClickHandler(val activity: StatisticActivity) : ((View) -> Unit) {
    /**
     * Hides the percent and timer views so they are left out of the captured image.
     */
    override fun invoke(it: View) {
        val x: TextView = activity.findViewById(ViewIds.tvPercentStatus)
        ViewUtils.setVisible(x, false)
        val s: TextView = activity.findViewById(ViewIds.tvSetTimer)
        ViewUtils.setVisible(s, false)
        // The image is built off the caller's thread and the subscription is kept by the activity
        // so it can be disposed.
        val x1 = ViewUtils.applySchedulers(Single.fromCallable(ShareImageTask(this)))
            .subscribe(ShareProfileConsumer(this), ProfileErrorLogger)
        activity.addDisposable(x1)
    }
}
