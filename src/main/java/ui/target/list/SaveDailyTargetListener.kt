/*
 * Saves a new daily target when the dialog's button is tapped. It records the current time under
 * "initDate" in local preferences. For a signed-in user, it also resets the session setting in
 * Firestore and passes the user's music_logs snapshot to MusicLogDeleter. The dialog closes
 * whether or not anyone is signed in.
 */
package ui.target.list

import android.view.View

import androidx.appcompat.app.AlertDialog

import app.data.remote.MusicLogDeleter

import com.google.firebase.firestore.SetOptions

import `in`.belteno.app.ui.target.DailyTargetActivity

import java.util.Date

class SaveDailyTargetListener(
    private val activity: DailyTargetActivity,
    private val dialog: AlertDialog
) : (View) -> Unit {

    override fun invoke(v: View) {

        // This is written before the sign-in check, so signed-out users still get a new start
        // time.
        activity.pref.setLong("initDate", Date().time)
        if (activity.auth.currentUser != null) {
            activity.fvm.let { viewModel ->
                val zenUserId: String = activity.auth.currentUser!!.uid
                // Reset the session setting, merging with any existing user document
                viewModel.firestore.collection("users").document(zenUserId)
                    .set(hashMapOf("setting" to hashMapOf("session" to 0)), SetOptions.merge())
                // The fetch is not ordered after the merge write above, because both Firestore
                // tasks run asynchronously and independently.
                viewModel.firestore.collection("users").document(zenUserId)
                    .collection("music_logs").get()
                    .addOnSuccessListener(
                        MusicLogDeleter(
                            viewModel,
                            zenUserId
                        )
                    )
            }
        }

        // The dialog is dismissed right away, without waiting for either Firestore task to finish
        // or fail.
        dialog.dismiss()
    }
}
