/*
 * Logs an Rx error under the stats tag, using toString when no localized message exists.
 */
package app.share

import android.util.Log
import io.reactivex.functions.Consumer

object StatsErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("STATS_ACTIVITy", it.localizedMessage ?: it.toString())
    }
}
