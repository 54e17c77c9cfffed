/*
 * RxJava error consumer that logs the string form of each throwable under the ERROR tag.
 */
package app.player.handlers

import android.util.Log
import io.reactivex.functions.Consumer

object ErrorLogger: Consumer<Throwable> {


    override fun accept(it: Throwable) {
        Log.e("ERROR", it.toString())
    }
}
