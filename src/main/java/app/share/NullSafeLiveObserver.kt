/*
 * Adapts a plain callback into a lifecycle Observer that drops null values.
 */
package app.share

import androidx.lifecycle.Observer

class NullSafeLiveObserver<T>(val callback: ((T) -> Unit)) : Observer<T> {
    override fun onChanged(it: T) {
        if (it != null) callback(it)
    }
}
