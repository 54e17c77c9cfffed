/*
 * Signs the user in with Google or Facebook and then records the user through a view model backed
 * by the local database. Google sign-in runs as an activity result and swaps the account's ID
 * token for a Firebase credential. On success it creates or updates the user record, applies any
 * pending pro flag kept in preferences, and then opens the mood list or the subscription screen,
 * or simply closes. Facebook results are forwarded to a callback manager, and the callback
 * registered on it handles that flow.
 */
package `in`.belteno.app.ui.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import app.data.remote.UserViewModel as FireViewModel
import app.data.remote.SyncViewModelFactory
import app.auth.callbacks.FacebookLoginCallback
import app.auth.callbacks.FacebookLoginOwner
import app.base.BaseActivity
import app.ads.checkTag
import app.utils.onClick
import app.utils.showToast
import app.utils.visible
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.GoogleAuthProvider
import `in`.belteno.app.R
import `in`.belteno.app.ui.mood.MoodListActivity
import `in`.belteno.app.ui.subscription.SubscriptionActivity

class LoginActivity : BaseActivity() {

    /**
     * Built in handleIntent from the base activity's db; also reachable from outside through the
     * companion's getViewModel.
     */
    private lateinit var fvm: FireViewModel
    lateinit var googleClient: GoogleSignInClient
    /**
     * Identifies the Google result in onActivityResult. Any other code falls through to the
     * Facebook callback manager, so this value must not clash with the codes that manager handles.
     */
    private val googleSignInRequestCode = 9001
    /**
     * When true, a successful Google login only closes this screen and skips routing to the next
     * one.
     */
    var finishOnLogin = false
    /**
     * Together with proIntentInApp, decides the expiry sent for the user: neither flag gives -1,
     * found alone gives 0, and found with in-app gives one year from now.
     */
    var proIntentFound = false
    var proIntentInApp = false


    /**
     * Must be created before any activity result arrives, because every result that is not from
     * Google is passed to it.
     */
    lateinit var mCallbackManager: CallbackManager

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun handleIntent(savedInstanceState: Bundle?, intent: Intent?) {

        fvm = ViewModelProviders.of(
            this,
            SyncViewModelFactory(
                db
            )
        )[(FireViewModel::class.java)]

        // A missing intent and a missing extra both count as false.
        finishOnLogin = intent?.getBooleanExtra(KEY_FINISH, false) ?: false
        // Requesting an ID token for the web client id is what later lets the Google account
        // become a Firebase credential.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build()

        googleClient = GoogleSignIn.getClient(this, gso)
        mCallbackManager = CallbackManager.Factory.create()


        findViewById<CardView>(R.id.btnGoogleLogin).onClick {
            try {
                val signInIntent = googleClient.signInIntent
                startActivityForResult(signInIntent, googleSignInRequestCode)
            } catch (e: Exception) {
            }

        }

        findViewById<CardView>(R.id.btnFacebookLogin).onClick {
            try {
                LoginManager.getInstance()
                    .logInWithReadPermissions(
                        this,
                        listOf("email", "public_profile")
                    )
                // A new callback is registered on every tap, after the login request has started.
                // Its result comes back through onActivityResult, which forwards it to
                // mCallbackManager.
                LoginManager.getInstance()
                    .registerCallback(
                        mCallbackManager,
                        FacebookLoginCallback(FacebookLoginOwner(this))
                    )
            } catch (e: Exception) {
            }

        }

        // A pending pro flag is copied into memory and shown to the user. The preference flags
        // stay set until a successful Google login clears them.
        if (pref.getFlag("pro_intent_found")) {
            if (pref.getFlag("pro_intent_inapp")) {
                proIntentInApp = true
            }
            proIntentFound = true
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.detected_in_app))
                .setPositiveButton(getString(R.string.m_ok), null)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // A Google result is handled here and returns early, so it never reaches the Facebook
            // manager below.
            when (requestCode) {
                googleSignInRequestCode -> {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    handleSignInResult(task)
                    return
                }
            }
        } catch (e: Exception) {
            // Failures while reading the Google result hide the progress bar and show a generic
            // error instead of going on to Facebook handling.
            showProgress(false)
            showToast(resources.getString(R.string.something_went_wrong))
            return
        }

        try {
            mCallbackManager.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        } catch (e: Exception) {
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when Google sign-in failed. A null account returns
            // silently, before the progress bar is shown.
            val account = completedTask.getResult(ApiException::class.java)
                ?: return
            checkTag("LOGIN_ACTIVITY")
            val mail = account.email ?: ""
            val name = account.displayName ?: ""
            val fcmToken = pref.getString("Fcm")

            findViewById<ProgressBar>(R.id.iv_progress).visible(true)
            // Read before signInWithCredential changes the signed-in user, so the view model gets
            // both the earlier uid and the uid from the new sign-in.
            val currentUid = auth.currentUser!!.uid
            val credential = GoogleAuthProvider.getCredential(account.idToken, null)
            val task = auth.signInWithCredential(credential)
            task.addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    showProgress(false)
                    // The result, its user and its additionalUserInfo must all be present.
                    // Otherwise the failure branch shows the task's exception message.
                    if (task.isSuccessful && task.result != null && task.result?.user != null && task.result?.additionalUserInfo != null) {
                        val uid = task.result?.user?.uid ?: ""
                        var expiry = -1L
                        if (proIntentFound) {
                            expiry = 0
                            if (proIntentInApp) {
                                // 365*24*60*60 is the Int 31,536,000, and the L on 1000 makes the
                                // final multiply Long, so the 31,536,000,000 ms year does not
                                // overflow.
                                expiry = System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L
                            }
                        }
                        val createdAt =
                            task.result?.user?.metadata?.creationTimestamp ?: System.currentTimeMillis()
                        // New accounts go to createUser and returning ones to createUserWithId,
                        // with the same seven arguments.
                        if (task.result?.additionalUserInfo!!.isNewUser) {
                            fvm.createUser(
                                currentUid,
                                uid,
                                name,
                                mail,
                                fcmToken,
                                expiry,
                                createdAt
                            )
                        } else {
                            fvm.createUserWithId(
                                currentUid,
                                uid,
                                name,
                                mail,
                                fcmToken,
                                expiry,
                                createdAt
                            )
                        }
                        // Clearing the pending flags after applying them keeps the next login from
                        // granting pro again. syncProStatus runs only after isPro has been stored.
                        if (proIntentFound) {
                            pref.apply {
                                setBoolean("isPro", true)
                                setBoolean("pro_intent_found", false)
                                setBoolean("pro_intent_inapp", false)
                            }
                            syncProStatus()
                        }
                        // Returns before any routing, so the caller that asked for finish regains
                        // control.
                        if (finishOnLogin) {
                            finish()
                            return
                        }
                        if (isPro) {
                            // NEW_TASK together with CLEAR_TOP clears any activities above an
                            // existing mood list instance.
                            startActivity(
                                MoodListActivity.createIntent(this@LoginActivity).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                )
                            )
                        } else {
                            startActivity(SubscriptionActivity.newIntent(this@LoginActivity))
                        }
                        finish()
                    } else {
                        // An empty string is formatted into the message when the task has no
                        // exception.
                        val error = (task.exception?.localizedMessage ?: "")
                        showToast(resources.getString(R.string.account_login_failed).format(error))
                    }
                }
            })
        } catch (e: ApiException) {

            // Only ApiException is caught here; other exceptions from this method are not handled
            // locally.
            checkTag("LOGIN_ACTIVITY")

            showToast(resources.getString(R.string.something_went_wrong))
        }
    }

    private fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.iv_progress).visible(show)
    }

    companion object {
        private const val KEY_FINISH = "finish"

        /**
         * The finish flag becomes finishOnLogin when the activity starts.
         */
        fun createIntent(context: Context, finish: Boolean): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_FINISH, finish)
            return intent
        }

        /**
         * Static wrappers let code that holds only a LoginActivity reference toggle its progress
         * bar and reach its private view model.
         */
        fun showProgress(activity: LoginActivity, show: Boolean) = activity.showProgress(show)
        fun getViewModel(activity: LoginActivity) = activity.fvm
    }

}
