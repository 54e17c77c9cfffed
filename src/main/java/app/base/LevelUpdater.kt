package app.base

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.DocumentSnapshot

class LevelUpdater<TResult>(val calculator: LevelCalculator<*>, val levelRef: Int) : OnSuccessListener<TResult> {

    override fun onSuccess(doc: TResult) {
        (doc as DocumentSnapshot?)?.let {
            val snapshot = it.get("level") as? Long ?: 0L
            // Only a rise above the stored level (missing counts as 0) records an admin
            // notification and fetches the template; equal or lower levels skip both.
            if (levelRef > snapshot) {
                // Add to notification list
                val data = hashMapOf("uid" to calculator.services.auth.currentUser!!.uid, "status" to levelRef, "type" to "level", "read" to false,
                        "date" to System.currentTimeMillis().toString(), "platform" to "Android")
                // document() with no id creates a new auto-id entry, so every rise adds a record.
                calculator.services.db.collection("admin_notifications").document().set(data)
                val templates = calculator.services.db.collection("admin").document("notification_templates").get()
                val handler = LevelNotificationHandler<DocumentSnapshot>(this)
                templates.addOnSuccessListener(TaskExecutors.MAIN_THREAD, handler)
            }
        }

        // The stored level is overwritten with levelRef on every call, including when it goes down
        // or the snapshot is null.
        calculator.services.db.collection("users")
                .document(calculator.services.auth.currentUser!!.uid)
                .update("level", levelRef)
    }
}
