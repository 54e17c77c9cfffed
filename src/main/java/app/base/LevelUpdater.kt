/*
 * Receives the user's document after LevelCalculator has computed a level. If the new level is
 * above the stored one, it adds an admin_notifications entry and fetches the notification
 * templates for LevelNotificationHandler. In every case it then writes the level back to the user
 * document.
 */
package app.base

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.DocumentSnapshot

class LevelUpdater<TResult>(val calculator: LevelCalculator<*>, val level: Int) : OnSuccessListener<TResult> {

    override fun onSuccess(doc: TResult) {
        (doc as DocumentSnapshot?)?.let {
            // A missing or non-Long level counts as 0, so any level above 0 takes the notification
            // path.
            val storedLevel = it.get("level") as? Long ?: 0L
            if (level > storedLevel) {
                // Add to notification list
                val data = hashMapOf("uid" to calculator.activity.auth.currentUser!!.uid, "status" to level, "type" to "level", "read" to false,
                        "date" to System.currentTimeMillis().toString(), "platform" to "Android")
                calculator.activity.db.collection("admin_notifications").document().set(data)
                val templates = calculator.activity.db.collection("admin").document("notification_templates").get()
                val handler = LevelNotificationHandler<DocumentSnapshot>(this)
                templates.addOnSuccessListener(TaskExecutors.MAIN_THREAD, handler)
            }
        }

        // The stored level is overwritten with level on every call, including when it goes down
        // or the snapshot is null.
        calculator.activity.db.collection("users")
                .document(calculator.activity.auth.currentUser!!.uid)
                .update("level", level)
    }
}
