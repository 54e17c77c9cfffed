/*
 * For each document in a successful query result, deletes the document with the same id under the
 * musicLogs subcollection of user uid without waiting on the delete; a null result does nothing.
 */
package app.data.remote

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

class MusicLogDeleter<TResult>(
    private val repository: UserViewModel,
    private val uid: String
) : OnSuccessListener<TResult> {

    override fun onSuccess(result: TResult) {
        val snapshot = result as QuerySnapshot?
        snapshot?.documents?.forEach { doc ->
            repository.firestore.collection(Constants.users).document(uid)
                .collection(Constants.musicLogs).document(doc.id).delete()
        }
    }
}
