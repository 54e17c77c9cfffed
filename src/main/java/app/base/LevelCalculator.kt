package app.base

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import java.util.concurrent.TimeUnit

class LevelCalculator<TResult>(val services: BaseActivity) : OnSuccessListener<TResult> {

    override fun onSuccess(doc: TResult) {
        (doc as QuerySnapshot?)?.let { qs ->
            // Sum of all numeric fields of all documents, in milliseconds
            var timeSpentinSec = 0L
            for (d in qs.documents) {
                d.data?.let { map ->
                    for (ts in map.values) {
                        // Only Long fields count; doubles, strings and other types in the same
                        // document are ignored.
                        if (ts is Long) {
                            timeSpentinSec += ts
                        }
                    }
                }
            }
            // Example: 5,400,000 ms sum to 5,400 s, which is 1.5 hours.
            val ts = TimeUnit.MILLISECONDS.toSeconds(timeSpentinSec)
            val levels = services.buildLevelList()
            // Bounds are in hours and both ends are inclusive; to == 0 means no upper limit, and
            // the first match wins when ranges overlap.
            val range = levels.firstOrNull { it.from * 60 * 60 <= ts && (it.to * 60 * 60 >= ts || it.to == 0) }
            var lvl = 0
            // With no matching range the level stays 0, the same as matching the first entry.
            range?.let { l -> lvl = levels.indexOf(l) }
            val lvlRef = lvl

            services.db.collection("users")
                    .document(services.auth.currentUser!!.uid)
                    .get()
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD, LevelUpdater<DocumentSnapshot>(this, lvlRef))
        }
    }
}
