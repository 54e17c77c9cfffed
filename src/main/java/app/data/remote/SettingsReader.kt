/*
 * Watches a user document and posts its setting map to settingLive as a UserSetting. A missing or
 * non-Long field takes a default: 5 daily target minutes, session 0, or the current time for
 * createdOn.
 */
package app.data.remote

import app.data.entity.UserSetting
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

class SettingsReader(private val viewModel: UserViewModel) : EventListener<DocumentSnapshot?> {
    override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        if (snapshot != null) {
            // A missing setting map, or one that is not a HashMap, posts nothing, so settingLive
            // keeps its previous value.
            val setting = snapshot["setting"] as? HashMap<*, *>
            if (setting != null) {
                viewModel.settingLive.postValue(UserSetting().apply {
                    dailyTargetMins = setting["dailyTargetMins"] as? Long ?: 5
                    session = setting["session"] as? Long ?: 0
                    createdOn = setting["createdOn"] as? Long ?: System.currentTimeMillis()
                })
            }
        }
    }
}
