/*
 * Turns each Firestore query snapshot into a sorted list of mood items and passes it to the
 * callback. Only documents whose published field is true are kept. Missing or mistyped fields fall
 * back to an empty string, false or 0. An exception is forwarded with a null list. A non-null
 * snapshot still produces its own call with the list.
 */
package app.library.loader

import app.model.ModelMood as MoodItem
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

class SnapshotLoader(private val callback: (MutableList<MoodItem>?, FirebaseFirestoreException?) -> Unit) :
    EventListener<QuerySnapshot> {
    override fun onEvent(
        snapshot: QuerySnapshot?,
        exception: FirebaseFirestoreException?
    ) {
        // The error is reported before the snapshot is checked, so when both arrive the callback
        // runs twice: first with the error, then with the list.
        exception?.let { callback(null, it) }
        snapshot?.let {
            val list = ArrayList<MoodItem>()
            for (doc in it) {

                // The as? cast gives null for a missing or non-Boolean field, which is not equal
                // to true, so such documents are skipped.
                if (doc?.get("published") as? Boolean == true) {
                    doc.run {
                        val id = doc.id
                        val name = get("title") as? String ?: ""
                        val titles = get("localized_titles") as? HashMap<String, String>
                        val preview = get("thumbnail") as? String ?: ""
                        val icon = get("icon") as? String ?: ""
                        val fileImage = get("file_image") as? String ?: ""
                        val path = get("path") as? String ?: ""
                        val premium = get("premium") as? Boolean ?: false
                        // Firestore hands whole numbers back as Long, so category is read as Long;
                        // any other type becomes 0.
                        val category = get("category") as? Long ?: 0L
                        list.add(
                            MoodItem(
                                id,
                                path,
                                name,
                                titles,
                                fileImage,
                                preview,
                                icon,
                                premium,
                                category
                            )
                        )
                    }
                }
            }
            // sortBy is stable, so each later pass becomes the main key and earlier passes only
            // break ties. The fr title ends up primary, then hi, zh, en and finally the plain
            // title. Null keys sort before non-null ones.
            list.sortBy { it.title }
            list.sortBy { it.titles?.get("en") }
            list.sortBy { it.titles?.get("zh") }
            list.sortBy { it.titles?.get("hi") }
            list.sortBy { it.titles?.get("fr") }

            // A list of two or more items is then reordered by MoodComparator. Because sortWith is
            // stable, items it ranks as equal keep the order set by the passes above.
            if (list.size > 1) {
                list.sortWith(MoodComparator())
            }
            callback(list, null)
        }
    }

}
