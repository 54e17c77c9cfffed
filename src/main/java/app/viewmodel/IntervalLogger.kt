/*
 * Logs each emitted Long, prefixed by a space, under the interval tag.
 */
package app.viewmodel

import app.ads.checkTag
import io.reactivex.functions.Consumer

object IntervalLogger : Consumer<Long> {
    override fun accept(t: Long?) {

        " $t".checkTag("SET INTERVAL ")

    }
}
