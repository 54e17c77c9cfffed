/*
 * Forwards a failed load to the callback as a null list plus the exception.
 */
package app.catalog.load

import com.google.android.gms.tasks.OnFailureListener

class CategoriesLoadFailureListener(private val callback: CategoriesLoadCallback) : OnFailureListener {

    override fun onFailure(exp: Exception) {
        callback.invoke(null, exp)
    }
}
