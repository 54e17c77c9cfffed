/*
 * Reads the setting map from a fetched user document and writes back a complete one, keeping
 * stored values of the right type and filling the rest with defaults. The write goes to users/uid
 * with merge, so fields outside setting stay as they are.
 */
package app.data.remote

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions
import java.util.Date

// Rewrites the user's "setting" object, filling in defaults for missing values
class SettingDefaultsListener<TResult>(
    private val repository: UserViewModel,
    private val uid: String
) : OnSuccessListener<TResult> {

    override fun onSuccess(result: TResult) {
        // A null snapshot ends the call without writing anything.
        val snapshot = result as DocumentSnapshot? ?: return
        val settings = snapshot.get("setting") as? HashMap<String, Any>

        if (settings != null) {
            // A value that is missing or not a Long falls back to a default: an absent
            // dailyTargetMins becomes 5 and an absent createdOn becomes the current time.
            val dailyTarget = settings["dailyTargetMins"] as? Long ?: 5L
            val session = settings["session"] as? Long ?: 0L
            val createdOn = settings["createdOn"] as? Long ?: Date().time

            val settingObject = hashMapOf(
                "dailyTargetMins" to dailyTarget,
                "session" to session,
                "createdOn" to createdOn
            )

            val dataToSave = hashMapOf("setting" to settingObject)
            // merged, so the profile written just before keeps its other fields
            repository.firestore.collection(Constants.users).document(uid)
                .set(dataToSave, SetOptions.merge())
        } else {

            // When setting is missing or is not a map, the same defaults are written, with the
            // current time as createdOn.
            val settingObject = hashMapOf(
                "dailyTargetMins" to 5,
                "session" to 0,
                "createdOn" to Date().time
            )

            val dataToSave = hashMapOf("setting" to settingObject)
            repository.firestore.collection(Constants.users).document(uid)
                .set(dataToSave, SetOptions.merge())

        }

    }
}
