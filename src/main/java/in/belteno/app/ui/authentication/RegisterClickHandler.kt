package `in`.belteno.app.ui.authentication

import android.view.View

// index selects the button action: 0 = Google sign-in, 1 = open login screen
class RegisterClickHandler(private val index: Int, private val activity: RegisterActivity): Function1<View, Unit> {
    override fun invoke(view: View) {
        when(index){
            0 -> {
                val signInIntent = activity.googleClient.signInIntent
                // The result comes back through RegisterActivity.onActivityResult under
                // activity.requestCode.
                activity.startActivityForResult(signInIntent, activity.requestCode)

            }
            1 -> {
                activity.startActivity(LoginActivity.createIntent(activity, false))
            }
        }
    }

}
