/*
 * Turns a Firestore query result into mood items and passes them to a callback. Only documents
 * whose "published" field is boolean true are kept. Missing or mistyped fields fall back to empty
 * strings, false or category 0. The list is then ordered and delivered, and a null result means
 * the callback is never called.
 */
package n.a.a.a.welcome

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import app.model.ModelMood as MoodItem

internal class ContentSnapshotListener<TResult>(private val callback: (MutableList<MoodItem>) -> Unit) :
    OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        (result as QuerySnapshot?)?.let {
            val items = ArrayList<MoodItem>()
            for (document in it) {
                // A missing or non-boolean "published" value excludes the document, the same as
                // false.
                if (document != null && document["published"] as? Boolean == true) {
                    items.add(
                        MoodItem(
                            document.id,
                            document["path"] as? String ?: "",
                            document["title"] as? String ?: "",
                            document["localized_titles"] as? HashMap<String, String>,
                            document["file_image"] as? String ?: "",
                            document["thumbnail"] as? String ?: "",
                            document["icon"] as? String ?: "",
                            document["premium"] as? Boolean ?: false,
                            document["category"] as? Long ?: 0
                        )
                    )
                }
            }
            // Each sort is stable, so the last key applied is primary: locked, then category, then
            // id, then title. For example, (unlocked, category 2), (locked, category 1),
            // (unlocked, category 1) end up as unlocked 1, unlocked 2, locked 1.
            items.sortBy(MoodItem::title)
            items.sortBy(MoodItem::id)
            // Firestore returns whole numbers as Long, so a category stored as a fractional number
            // falls back to 0.
            items.sortBy(MoodItem::category)
            if (items.size > 1) items.sortWith(BooleanFieldComparator())
            callback(items)
        }
    }
}
