package app.data.remote

import app.model.ModelUser
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

/**
 * Sums all Long field values in the result and posts them, with name and treeCount, as a
 * ModelUser to statsLive. Non-Long values add zero.
 */
class TotalPostListener(
    private val callbacks: UserViewModel.SyncCallbacks,
    private val name: String,
    private val treeCount: Long
) : OnSuccessListener<QuerySnapshot?> {
    override fun onSuccess(snapshot: QuerySnapshot?) {
        if (snapshot != null) {
            var total = 0L;
            snapshot.documents.forEach { document ->
                document.data?.entries?.forEach {
                    total += (it.value as? Long ?: 0)
                }
            }
            callbacks.viewModel.statsLive.postValue(
                ModelUser(
                    name,
                    treeCount,
                    total
                )
            )
        }
    }
}
