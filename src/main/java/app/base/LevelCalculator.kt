/*
 * Turns a Firestore query result into a level index. It adds up every Long field of every returned
 * document as milliseconds and picks the first level range that contains that total. It then
 * fetches the signed-in user's document and passes the index to LevelUpdater on the main thread.
 */
package app.base

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import java.util.concurrent.TimeUnit

class LevelCalculator<TResult>(val activity: BaseActivity) : OnSuccessListener<TResult> {

    override fun onSuccess(doc: TResult) {
        (doc as QuerySnapshot?)?.let { snapshot ->
            // Sum of all numeric fields of all documents, in milliseconds
            var timeSpentMillis = 0L
            for (document in snapshot.documents) {
                document.data?.let { map ->
                    for (value in map.values) {
                        if (value is Long) {
                            timeSpentMillis += value
                        }
                    }
                }
            }
            val timeSpentSec = TimeUnit.MILLISECONDS.toSeconds(timeSpentMillis)
            val levels = activity.buildLevelList()
            // Bounds are hours but are checked in seconds, and to == 0 means there is no upper
            // limit. For example, 5,400,000 ms is 5400 s, which falls inside from=1, to=2 (3600 to
            // 7200 s).
            val range = levels.firstOrNull { it.from * 60 * 60 <= timeSpentSec && (it.to * 60 * 60 >= timeSpentSec || it.to == 0) }
            // If no range matches, the level stays 0.
            var level = 0
            range?.let { match -> level = levels.indexOf(match) }

            activity.db.collection("users")
                    .document(activity.auth.currentUser!!.uid)
                    .get()
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD, LevelUpdater<DocumentSnapshot>(this, level))
        }
    }
}
