/*
 * Wraps a lambda as a LiveData Observer that ignores null values.
 */
package n.a.a.a.welcome

import androidx.lifecycle.Observer

internal class CallbackObserver<T>(private val callback: (T) -> Unit) : Observer<T?> {

    override fun onChanged(t: T?) {
        t?.let(callback)
    }
}
