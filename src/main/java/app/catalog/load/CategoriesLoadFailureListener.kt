package app.catalog.load

import p.f.b.d.l.OnFailureListener

class CategoriesLoadFailureListener(private val callback: CategoriesLoadCallback) : OnFailureListener {

    override fun onFailure(exp: Exception) {
        callback.invoke(null, exp)
    }
}
