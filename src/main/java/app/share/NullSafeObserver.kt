/*
 * Wraps a callback as a lifecycle Observer that forwards only non-null values.
 */
package app.share

import androidx.lifecycle.Observer

class NullSafeObserver<T>(val callback: ((T) -> Unit)) : Observer<T> {
    override fun onChanged(it: T) {
        if (it != null) callback(it)
    }
}
