/*
 * For each user document in a snapshot, adds trees_count to a shared LongRef and fetches that
 * user's music_logs. RankUpdateListener receives the same reference, adds any pro rank bonus, and
 * posts the current total to proUntilLive, so each completed fetch posts the sum reached so far.
 */
package app.data.remote

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlin.jvm.internal.Ref

class TreeCountListener(val viewModel: UserViewModel) : EventListener<QuerySnapshot?> {
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        // Each event gets one new reference, which all of its per-user callbacks share.
        val total = Ref.LongRef();
        total.element = 0L
        if (snapshot != null) {
            snapshot.documents.forEach { d ->
                val count = d.getLong("trees_count") ?: 0;
                val isPro = d.getBoolean("is_pro") ?: false;
                // Counts are added here in the loop, while bonuses are added later by each fetch's
                // callback.
                total.element += count
                viewModel.firestore.collection("users").document(d.id).collection("music_logs")
                    .get()
                    .addOnSuccessListener(RankUpdateListener(this, isPro, total))

            }
        }
    }
}
