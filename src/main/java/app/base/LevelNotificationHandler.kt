/*
 * Reads the level_cross_notification map from a fetched document. When both its title and body
 * strings are non-empty, it asks the activity, reached through the LevelUpdater, to schedule a
 * notification.
 */
package app.base

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

class LevelNotificationHandler<TResult>(private val levelUpdater: LevelUpdater<*>) : OnSuccessListener<TResult> {

    override fun onSuccess(doc: TResult) {
        val template = (doc as DocumentSnapshot?)?.get("level_cross_notification")
        (template as? HashMap<*, *>)?.let { dataMap ->
            val title = dataMap["title"] as? String ?: ""
            val body = dataMap["body"] as? String ?: ""
            if (title.isNotEmpty() && body.isNotEmpty())
                levelUpdater.calculator.activity.scheduleNotification(title, body)
        }
    }
}
