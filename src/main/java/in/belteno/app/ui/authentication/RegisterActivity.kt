/*
 * Lets a user register through Google or Facebook sign-in, or switch to the login screen.
 * handleIntent builds the Google client and the Facebook callback manager and wires the three
 * buttons. Google results come back in onActivityResult under requestCode, and any other request
 * code is handed to the Facebook callback manager. A successful Google account passes its name,
 * email and stored Fcm token to saveProfileAndContinue, which routes on by isPro. googleClient and
 * mCallbackManager are lateinit, so handleIntent must run before any click or result.
 */
package `in`.belteno.app.ui.authentication

import android.content.Intent
import android.os.Bundle
import app.ads.checkTag
import app.auth.callbacks.RegisterLoginCallback
import app.auth.callbacks.RegisterLoginOwner
import app.base.BaseActivity
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.firestore.SetOptions
import app.utils.onClick
import app.utils.showToast
import app.utils.visible
import `in`.belteno.app.R
import `in`.belteno.app.ui.mood.MoodListActivity
import `in`.belteno.app.ui.subscription.SubscriptionActivity
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity: BaseActivity(){

    // RegisterClickHandler sends the Google intent with this same field and onActivityResult
    // matches on it, so one change keeps both sides in step.
    val requestCode = 9001
    override fun getLayoutId() = R.layout.activity_register
    lateinit var googleClient : GoogleSignInClient
    lateinit var mCallbackManager: CallbackManager


    companion object {
        // Email, name and Fcm token go on the signed-in user's document as LoginActivity stores
        // them; then the screen routes as LoginActivity does after a login. A blank email or name
        // writes nothing.
        fun saveProfileAndContinue(registerActivity: RegisterActivity, email: String, name: String, token: String) {
            if (email.isBlank() || name.isBlank()) {
                showProgress(registerActivity, false)
                return registerActivity.showToast(registerActivity.getString(R.string.something_went_wrong))
            }
            // With no signed-in user the write is skipped, but progress is still hidden and
            // navigation still happens.
            registerActivity.auth.currentUser?.let {
                // SetOptions.merge overwrites only name, email and token, keeping any other fields
                // already on the document.
                registerActivity.db.collection("users").document(it.uid)
                    .set(hashMapOf("name" to name, "email" to email, "token" to token), SetOptions.merge())
            }
            showProgress(registerActivity, false)
            // Pro users go to the mood list with NEW_TASK and CLEAR_TOP; everyone else goes to the
            // subscription screen.
            registerActivity.startActivity(if (registerActivity.isPro)
                MoodListActivity.createIntent(registerActivity).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                else SubscriptionActivity.newIntent(registerActivity))
            // Finishing removes this screen, so Back does not return to registration.
            registerActivity.finish()
        }

        fun showProgress(registerActivity: RegisterActivity, show: Boolean) {
            registerActivity.iv_progress_register.visible(show)
        }
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        if (reqCode == requestCode) {
            val task  = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, which the
                // catch turns into a toast.
                val account = task.getResult(ApiException::class.java)
                if(account != null)
                    account.run {
                        checkTag("REGISTER_ACTIVITY")
                        // A missing display name or email becomes blank, which
                        // saveProfileAndContinue then rejects with the error toast.
                        val name = displayName ?: ""
                        val email = this.email ?: ""
                        val token = pref.getString("Fcm")
                        // Every return path of saveProfileAndContinue hides this progress
                        // indicator again.
                        showProgress(
                            registerActivity = this@RegisterActivity,
                            show = true
                        )
                        saveProfileAndContinue(this@RegisterActivity, email, name, token)
                }
            } catch (e: ApiException) {
                checkTag("REGISTER_ACTIVITY")
                showToast(resources.getString(R.string.something_went_wrong))
            }
        }
        else{
            // Facebook login results reach RegisterLoginCallback only through this call to the
            // callback manager.
            mCallbackManager.onActivityResult(reqCode, resultCode, data)

        }

    }

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleClient = GoogleSignIn.getClient(this, gso)
        mCallbackManager = CallbackManager.Factory.create()

        //Google login
            btnGoogleRegister.onClick(RegisterClickHandler(0, this))

        //Facebook login
            btnFacebookRegister.onClick {
                // drop any earlier Facebook session before a new login
                LoginManager.getInstance().logOut()
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))

                // The callback is registered on each click, after the login has started; its
                // result arrives later through onActivityResult.
                LoginManager.getInstance().registerCallback(mCallbackManager, RegisterLoginCallback(RegisterLoginOwner(this@RegisterActivity)))
            }
        btnLogin.onClick(RegisterClickHandler(1, this))
    }

}
