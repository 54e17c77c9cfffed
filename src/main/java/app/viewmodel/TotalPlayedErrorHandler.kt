/*
 * Prints the error's stack trace and logs its message under the stats loading tag.
 */
package app.viewmodel

import app.ads.checkTag
import io.reactivex.functions.Consumer

object TotalPlayedErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

        t?.printStackTrace()

        ("" + t?.message).checkTag("getTotalMinPlayedOn ")
    }
}
