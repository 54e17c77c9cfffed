package app.profile.share

import o.p.r_2

/**
 * Wraps an action so a null value is dropped without calling it; the action only ever receives
 * non-null values.
 */
class NullSafeConsumer<T: Any>(val action: (T) -> Unit) : r_2<T> {
    override fun a(value: T?) {
        if (value != null) {
            action(value)
        }
    }
}
