/*
 * Firestore-backed view model for a user's profile. It writes user documents, fills in default
 * settings, removes an older user's logs and document, reads localized notification templates,
 * keeps a live listener on the user document and increments a per-track counter. Results arrive on
 * the main thread through success listeners; failures are not handled, so a failed step ends its
 * chain.
 */
package app.data.remote

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.entity.UserSetting
import app.model.ModelUser
import app.model.ModelResult as ResultItem
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import java.util.Locale

class UserViewModel(val firestore: FirebaseFirestore) : ViewModel() {

    // What the stats listener of loadUserStats reaches the view model through
    class SyncCallbacks(val viewModel: UserViewModel)

    /**
     * None of these LiveData are posted by the methods of this class.
     */
    val userLive = MutableLiveData<ResultItem>()
    val treesCountLive = MutableLiveData<Long>()
    val statsLive = MutableLiveData<ModelUser>()
    val proUntilLive = MutableLiveData<Long>()
    val settingLive = MutableLiveData<UserSetting>()
    // The user document listener of the last loadUserStats call
    private var statsRegistration: ListenerRegistration? = null

    // Picks the template under the key, preferring the texts for the device language
    class NotificationTemplateListener(
        private val key: String,
        private val completion: (String, String) -> Unit
    ) : OnSuccessListener<DocumentSnapshot> {

        /**
         * Nothing happens for a null snapshot, for a missing or non-map entry under key, or when
         * the final title or body is empty.
         */
        override fun onSuccess(result: DocumentSnapshot?) {
            result?.let { snapshot ->
                val template = snapshot.get(key) as? HashMap<String, Any>
                template?.let {
                    var title = template["title"] as? String ?: ""
                    var body = template["body"] as? String ?: ""
                    val localizedTitles = template["localized_titles"] as? HashMap<String, Any>
                    if (localizedTitles != null) {
                        // Uses the default locale's language code: with language de and a
                        // localized_titles map holding a de entry, that entry replaces the base
                        // title; otherwise the base title stays.
                        val lang = Locale.getDefault().language
                        val localizedTitle = localizedTitles[lang] as? String
                        if (localizedTitle != null) {
                            title = localizedTitle
                        }
                    }
                    val localizedBodies = template["localized_bodies"] as? HashMap<String, Any>
                    if (localizedBodies != null) {
                        val lang = Locale.getDefault().language
                        val localizedBody = localizedBodies[lang] as? String
                        if (localizedBody != null) {
                            body = localizedBody
                        }
                    }
                    // Both texts must be non-empty, so a localized title paired with a missing
                    // body never calls completion.
                    if (title.isNotEmpty() && body.isNotEmpty()) {

                        completion(title, body)

                    }
                }

            }
        }

    }

    fun createUser(
        id: String, uid: String, name: String, email: String,
        token: String, proUntil: Long, creationDate: Long
    ) {
        val locale = Locale.getDefault().language
        val data = hashMapOf(
            "name" to name,
            "email" to email,
            "creation_date" to creationDate,
            "token" to token,
            "level" to 0,
            "pro_until" to proUntil,
            "uid" to uid,
            "locale" to locale,
            "anonymous" to false,
            "platform" to "Android"
        )

        // Merge keeps the existing fields of users/uid; only after this write succeeds is the
        // document under id read and handed, together with both ids, to SettingsSyncListener.
        firestore.collection(Constants.users).document(uid)
            .set(data, SetOptions.merge()).addOnSuccessListener(TaskExecutors.MAIN_THREAD) {
                firestore.collection(Constants.users).document(id)
                    .get().addOnSuccessListener(TaskExecutors.MAIN_THREAD, SettingsSyncListener(this, uid, id))
            }

    }

    // Saves the profile under uid, then sets up its settings and removes the user stored under id
    fun createUserWithId(
        id: String, uid: String, name: String, email: String,
        token: String, proUntil: Long, creationDate: Long
    ) {

        // Unlike createUser, level and anonymous are not written, so the merge keeps whatever
        // those fields already hold.
        val locale = Locale.getDefault().language
        val data = hashMapOf(
            "name" to name,
            "email" to email,
            "creation_date" to creationDate,
            "token" to token,
            "pro_until" to proUntil,
            "uid" to uid,
            "locale" to locale,
            "platform" to "Android"
        )

        firestore.collection(Constants.users).document(uid)
            .set(data, SetOptions.merge()).addOnSuccessListener(TaskExecutors.MAIN_THREAD) {

                // Both calls start together and neither waits for the other: the setting map is
                // filled for uid, while the logs and the user document stored under id are
                // deleted.
                ensureUserSettings(uid)
                deleteUserMusicLogs(id)

            }

    }

    fun ensureUserSettings(uid: String) {
        firestore.collection(Constants.users).document(uid)
            .get().addOnSuccessListener(TaskExecutors.MAIN_THREAD, SettingDefaultsListener(this, uid))
    }

    /**
     * Queries all music logs of the user; UserDeleteCallback then deletes them and the user
     * document itself.
     */
    fun deleteUserMusicLogs(uid: String) {
        firestore.collection(Constants.users).document(uid)
            .collection(Constants.musicLogs)
            .get().addOnSuccessListener(TaskExecutors.MAIN_THREAD, UserDeleteCallback(this, uid))
    }

    /**
     * Reads the notification templates document in the admin collection; completion runs on the
     * main thread only when a template with both texts is found, and never on failure.
     */
    fun fetchNotificationTemplate(key: String, completion: (String, String) -> Unit) {


        firestore.collection(Constants.admin)
            .document(Constants.notificationTemplates)
            .get().addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                NotificationTemplateListener(key, completion))

    }

    fun loadUserStats(uid: String) {

        // The listener stays attached until the next call or until the view model is cleared, so
        // every change to the user document in between runs the query below again.
        statsRegistration?.remove()
        statsRegistration = firestore.collection(Constants.users).document(uid)
            .addSnapshotListener(object : EventListener<DocumentSnapshot> {

                override fun onEvent(snapshot: DocumentSnapshot?, exception: FirebaseFirestoreException?) {
                    snapshot?.let {

                        val name = snapshot.getString("name") ?: ""
                        val treesCount = snapshot.getLong("trees_count") ?: 0L

                        // Each change to the document starts a fresh read of the whole musicLogs
                        // subcollection, passing on this snapshot's name and trees count (0 when
                        // trees_count is missing); SyncCallbacks gets this@UserViewModel because a
                        // plain this would be the listener object.
                        firestore.collection(Constants.users).document(uid)
                            .collection(Constants.musicLogs)
                            .get().addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                                TotalPostListener(SyncCallbacks(this@UserViewModel), name, treesCount)
                            )

                    }
                }

            })

    }

    override fun onCleared() {
        // Detaches the stats listener so that no further snapshot events reach a cleared view
        // model.
        statsRegistration?.remove()
    }

    fun incrementAnalyticCount(id: String) {

        // FieldValue.increment is applied on the server, so concurrent calls all count, and with
        // merge a missing document or field starts at 1.
        val args = hashMapOf("analytic_count" to FieldValue.increment(1L))
        firestore.collection(Constants.musicList).document(id)
            .set(args, SetOptions.merge())

    }

}
