/*
 * LiveData observer that drops null values and passes each non-null value to action.
 */
package app.profile.share

import androidx.lifecycle.Observer

class NullSafeConsumer<T: Any>(val action: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T?) {
        if (value != null) {
            action(value)
        }
    }
}
