/*
 * Adds up every Long field value in each query snapshot and posts the total to treesCountLive.
 * Values of other types add zero.
 */
package app.data.remote

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

class SumListener(private val viewModel: UserViewModel) : EventListener<QuerySnapshot?> {
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        if (snapshot != null) {
            // The total restarts at zero on each event, so each post is the sum of the current
            // snapshot, not a running total.
            var total = 0L;
            snapshot.documents.forEach { document ->
                document.data?.entries?.forEach {
                    total += (it.value as? Long ?: 0)
                }
            }
            viewModel.treesCountLive.postValue(total)
        }
    }


}
