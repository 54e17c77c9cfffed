/*
 * Creates a UserViewModel with the given Firestore instance and rejects any other class with
 * IllegalArgumentException.
 */
package app.data.remote

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.firestore.FirebaseFirestore

class SyncViewModelFactory(private val firestore: FirebaseFirestore) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes for UserViewModel itself or for any of its supertypes.
        if (modelClass.isAssignableFrom(UserViewModel::class.java)) {
            return UserViewModel(firestore) as T
        }
        throw IllegalArgumentException("Unknown view model")
    }

}
