package `in`.belteno.app.ui.authentication

import android.view.View

// viewId selects the button action: 0 = Google sign-in, 1 = open login screen
class RegisterClickHandler(private val viewId: Int, private val ctx: Any): Function1<View, Unit> {
    override fun invoke(view: View) {
        when(viewId){
            0 -> {
                // The cast assumes ctx is the RegisterActivity that built this handler; any other
                // type throws ClassCastException.
                val act = ctx as RegisterActivity
                val signInIntent = act.googleClient.signInIntent
                // The result comes back through RegisterActivity.onActivityResult under
                // act.requestCode.
                act.startActivityForResult(signInIntent, act.requestCode)

            }
            1 -> {
                val act = ctx as RegisterActivity
                act.startActivity(LoginActivity.createIntent(act, false))
            }
        }
    }

}
