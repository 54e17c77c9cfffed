/*
 * After a successful write, calls ensureUserSettings for the same user id.
 */
package app.data.remote

import com.google.android.gms.tasks.OnSuccessListener

class ResetListener(private val viewModel: UserViewModel, private val userId: String):
    OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {
        viewModel.ensureUserSettings(userId)
    }
}
