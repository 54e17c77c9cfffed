/*
 * Converts milliseconds to whole minutes by truncating, so 119999 ms becomes 1.
 */
package app.viewmodel

import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

object MillisToMinutesMapper : Function<Long, Long> {
    override fun apply(t: Long): Long {
        return TimeUnit.MILLISECONDS.toMinutes(t)
    }
}
