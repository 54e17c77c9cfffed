/*
 * Reads a user document and writes back a complete setting map, merged so that the document's
 * other fields stay. It then loads the music_logs kept under the sessionKey document and passes
 * them to LogCopyListener, which copies them to userId. The settings write is only issued, not
 * awaited, before the logs are read.
 */
package app.data.remote

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions
import java.util.Date

class SettingsSyncListener(
    private val viewModel: UserViewModel,
    private val userId: String,
    private val sessionKey: String ) :
    OnSuccessListener<DocumentSnapshot?> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {
        // The snapshot must be non-null here.
        val setting = snapshot!!["setting"] as? HashMap<*, *>
        if (setting != null) {
            // Any field that is missing or not a Long is replaced by its default. For example, a
            // setting of {dailyTargetMins: 20} is written back as 20, session 0 and the current
            // time.
            val dailyTargetMins = setting["dailyTargetMins"] as? Long ?: 5
            val session = setting["session"] as? Long ?: 0
            val createdOn = setting["createdOn"] as? Long ?: System.currentTimeMillis()
            hashMapOf("setting" to hashMapOf<String, Any>(
                "dailyTargetMins" to dailyTargetMins,
                "session" to session,
                "createdOn" to createdOn
            )).apply {
                // merged, so the profile written just before keeps its fields
                viewModel.firestore.collection("users").document(userId).set(this, SetOptions.merge())
            }
        } else {
            // With no setting map, the default setting is created: 5 minutes, session 0, created
            // now.
            hashMapOf("setting" to hashMapOf<String, Any>("dailyTargetMins" to 5,
                "session" to 0, "createdOn" to Date().time)).apply {
                viewModel.firestore.collection("users").document(userId).set(this, SetOptions.merge())
            }
        }



        // sessionKey is used as a document id in the users collection, so logs are read from
        // users/sessionKey/music_logs.
        viewModel.firestore.collection("users").document(sessionKey).collection("music_logs")
            .get().addOnSuccessListener(
                LogCopyListener(
                    viewModel,
                    userId,
                    sessionKey
                )
            )


    }

}
