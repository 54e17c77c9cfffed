/*
 * Listens to a query snapshot and adds up every Long field value across its documents into a fresh
 * LongRef, where a value of another type adds zero. It then reads the user's document and passes
 * the sum to UserSettingsListener, which builds the result item. An event with a null snapshot
 * does nothing.
 */
package app.data.remote

import app.model.ModelDateMillis as DateMillis
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlin.jvm.internal.Ref

class HistoryLoader(val viewModel: UserViewModel, val userId: String, val periodDays: Int) :
    EventListener<QuerySnapshot?> {
    override fun onEvent(
        snapshot: QuerySnapshot?,
        e: FirebaseFirestoreException?
    ) {
        if (snapshot != null) {
            val list = ArrayList<DateMillis>()
            // The sum is held in a LongRef so UserSettingsListener can read it when the
            // asynchronous read below completes.
            val total = Ref.LongRef().apply {
                element = 0L
            }
            snapshot.documents.forEach { document ->
                document.data?.entries?.forEach {
                    list.add(DateMillis(it.key.toLong(), it.value as? Long ?: 0L))
                    total.element += it.value as? Long ?: 0L
                }
            }

            // Passing this gives UserSettingsListener access to periodDays and the view model.
            viewModel.firestore.collection("users").document(userId).get()
                .addOnSuccessListener(
                    UserSettingsListener(
                        this,
                        total
                    )
                )


        }
    }

}
