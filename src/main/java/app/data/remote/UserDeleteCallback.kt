/*
 * Deletes each queried music log document of user uid, then the user document itself. No delete is
 * awaited, so the user document delete is sent whatever happens to the log deletes, and it is sent
 * even when the result is null.
 */
package app.data.remote

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

class UserDeleteCallback<TResult>(
    private val repository: UserViewModel,
    private val uid: String
) : OnSuccessListener<TResult> {

    override fun onSuccess(result: TResult) {
        val snapshot = result as QuerySnapshot?
        snapshot?.documents?.forEach { doc ->
            doc.data?.let {
                repository.firestore.collection(Constants.users).document(uid)
                    .collection(Constants.musicLogs).document(doc.id).delete()
            }
        }

        repository.firestore.collection(Constants.users).document(uid).delete()
    }
}
