/*
 * RxJava error handler that passes any throwable to logException, labelled "Profile Activity".
 */
package app.profile.share

import app.utils.logException
import io.reactivex.functions.Consumer

object LogErrorConsumer: Consumer<Throwable> {
    override fun accept(it: Throwable) {
        logException(it, "Profile Activity")
    }
}
