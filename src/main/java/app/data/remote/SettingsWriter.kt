package app.data.remote

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions
import java.util.Date

class SettingsWriter(
    private val viewModel: UserViewModel,
    private val dailyTarget: Int,
    private val userId: String
) : OnSuccessListener<DocumentSnapshot?> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {
        val setting = snapshot!!["setting"]
        // The first write creates the whole setting map, merged into the user's document. session
        // starts at 0 and createdOn at the current time.
        if (setting == null) {
            hashMapOf("setting" to hashMapOf<String, Any>("dailyTargetMins" to dailyTarget,
                "session" to 0,
                "createdOn" to Date().time)).apply {
                viewModel.firestore.collection("users").document(userId).set(this, SetOptions.merge())

            }
        } else {
            // With merge, only dailyTargetMins is replaced; the nested session and createdOn keep
            // their stored values.
            val data = hashMapOf("setting" to hashMapOf<String, Any>("dailyTargetMins" to dailyTarget))
            viewModel.firestore.collection("users").document(userId).set(data, SetOptions.merge())
        }
    }
}
