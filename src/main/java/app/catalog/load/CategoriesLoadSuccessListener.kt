/*
 * Builds the category list from a Firestore query result and hands it to the callback with a null
 * error. Each document becomes a ModelSoundBytes with fixed category icons, and the list is then
 * sorted in three passes.
 */
package app.catalog.load

import app.model.ModelSoundBytes
import `in`.belteno.app.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import app.utils.ViewUtils

class CategoriesLoadSuccessListener<TResult>(private val callback: CategoriesLoadCallback) : OnSuccessListener<TResult> {


    override fun onSuccess(result: TResult) {
        val soundBytes = ArrayList<ModelSoundBytes>()

        // TResult must be a QuerySnapshot for this cast. Path and title must be present strings, a
        // missing premium flag means unlocked, and missing localized titles stay null.
        for (document in result as QuerySnapshot) {
            if (document != null) {
                val path = document.get("path") as String
                val title = document.get("title") as String
                val isLocked = document.get("premium") as? Boolean ?: false
                val id = document.id
                val titles = document.get("localized_titles") as? HashMap<String, String>

                soundBytes.add(ModelSoundBytes(
                    icon = R.drawable.ic_cat,
                    iconActive = R.drawable.ic_cat_a,
                    seekBarIcon = R.drawable.ic_cat_s,
                    title = title,
                    path = path,
                    isLocked = isLocked,
                    id = id,
                    titles = titles)
                )
            }
        }

        ViewUtils.sortList(soundBytes, CategorySortOrders.firstPass)
        ViewUtils.sortList(soundBytes, CategorySortOrders.secondPass)
        // The locked-first pass runs after the two fixed orderings and is skipped for lists of
        // zero or one item.
        if(soundBytes.size > 1) ViewUtils.sortList(soundBytes, LockedFirstComparator())
        callback.invoke(soundBytes, null)
    }

}
