package app.data.remote

import app.model.ModelUser
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

/**
 * Sums all Long field values in the result and posts them, with userId and timestamp, as a
 * ModelUser to statsLive. Non-Long values add zero.
 */
class TotalPostListener(
    private val callbacks: UserViewModel.SyncCallbacks,
    private val userId: String,
    private val timestamp: Long
) : OnSuccessListener<QuerySnapshot?> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        if (snapshot != null) {
            var total = 0L;
            snapshot.documents.forEach { d ->
                d.data?.entries?.forEach {
                    total += (it.value as? Long ?: 0)
                }
            }
            callbacks.viewModel.statsLive.postValue(
                ModelUser(
                    userId,
                    timestamp,
                    total
                )
            )
        }
    }
}
