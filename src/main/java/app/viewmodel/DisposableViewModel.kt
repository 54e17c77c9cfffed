/*
 * Base view model that keeps named RxJava subscriptions in a map; onCleared disposes each one
 * still active, then empties the map.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable

abstract class DisposableViewModel : ViewModel() {
    val disposables = mutableMapOf<String, Disposable>()
    override fun onCleared() {
        disposables.forEach {
            val current = it.value
            if (!current.isDisposed)
                current.dispose()
        }
        disposables.clear()
    }
}
