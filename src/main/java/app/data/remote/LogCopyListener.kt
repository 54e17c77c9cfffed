/*
 * Copies each document of a query result into the user's music_logs subcollection, keeping its
 * document id, then calls deleteUserMusicLogs with the session id.
 */
package app.data.remote

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

class LogCopyListener(private val viewModel: UserViewModel, private val userId: String,
                      private val sessionId: String) : OnSuccessListener<QuerySnapshot?> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        snapshot?.documents?.forEach { document ->
            document?.data?.let {
                viewModel.firestore.collection("users").document(userId).collection("music_logs")
                    .document(document.id)
                    .set(it)
            }
        }
        // This runs without waiting for the writes to finish, and it also runs when the snapshot
        // is null.
        viewModel.deleteUserMusicLogs(sessionId)
    }
}
