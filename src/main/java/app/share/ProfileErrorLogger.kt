/*
 * Logs an Rx error's localized message, or its toString when that message is null.
 */
package app.share

import android.util.Log
import io.reactivex.functions.Consumer

object ProfileErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("Profile Activity", it.localizedMessage ?: it.toString())
    }
}
