/*
 * Finishes a Facebook login once the profile request returns. It reads email and names from the
 * response, exchanges the Facebook access token for a Firebase credential and signs in. Only after
 * that sign-in completes, on the main thread, does it store the user through the login view model,
 * apply any pending pro purchase and move on. A missing profile field ends the flow early with an
 * error message and hides the progress indicator.
 */
package app.auth.callbacks

import android.content.Intent
import app.ads.checkTag
import `in`.belteno.app.R
import `in`.belteno.app.ui.authentication.LoginActivity
import `in`.belteno.app.ui.mood.MoodListActivity
import `in`.belteno.app.ui.subscription.SubscriptionActivity
import org.json.JSONException
import org.json.JSONObject
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.auth.FacebookAuthProvider
import app.utils.ViewUtils

class FacebookProfileCallback(private val activity: LoginActivity, private val loginResult: LoginResult) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse) {
        checkTag("LOGIN_ACTIVITY")
        try {
            // A failed request carries no object; read as an empty one, it throws JSONException here
            val json = response.jsonObject ?: JSONObject()
            val email = json.getString("email")
            val first_name = json.getString("first_name")
            val last_name = json.getString("last_name")
            val tokenFcm = activity.pref.getString("Fcm")

            // user_id comes from the user signed in before this credential is applied, while
            // provider_id below comes from the sign-in result.
            val user = activity.auth.currentUser!!
            val user_id = user.uid
            val access_token = loginResult.accessToken.token

            val credential = FacebookAuthProvider.getCredential(access_token)
            activity.auth.signInWithCredential(credential)
                .addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener { task ->
                    if (!task.isSuccessful || task.result == null || task.result?.user == null || task.result?.additionalUserInfo == null) {
                        LoginActivity.showProgress(activity, false)
                        val errorMessage = task.exception?.localizedMessage ?: ""
                        val message = String.format(activity.resources.getString(R.string.account_login_failed), errorMessage)
                        ViewUtils.showMessage(activity, message)
                        return@OnCompleteListener
                    }
                    val provider_id = task.result?.user?.uid ?: ""
                    val name = String.format("%s %s", first_name, last_name)
                    // -1 unless a pro intent was found; an in-app pro purchase lasts one year from now
                    var pro_until = -1L
                    if (activity.proIntentFound) {
                        pro_until = 0
                        if (activity.proIntentInApp) {
                            // 365 * 24 * 60 * 60 is 31,536,000, which fits in an Int; multiplying
                            // by 1000L lifts it to Long, giving 31,536,000,000 ms, beyond Int
                            // range.
                            pro_until = System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L
                        }
                    }
                    // Falls back to the current time when the account has no creation timestamp.
                    val timestamp = task.result?.user?.metadata?.creationTimestamp ?: System.currentTimeMillis()
                    val viewModel = LoginActivity.getViewModel(activity)
                    // New accounts go through createUser, returning ones through createUserWithId,
                    // both with the same fields.
                    if (task.result?.additionalUserInfo!!.isNewUser) {
                        viewModel.createUser(user_id, provider_id, name, email, tokenFcm, pro_until, timestamp)
                    } else {
                        viewModel.createUserWithId(user_id, provider_id, name, email, tokenFcm, pro_until, timestamp)
                    }
                    // Pending pro flags are cleared once applied so a later login does not apply
                    // them again, then the pro status is synced.
                    if (activity.proIntentFound) {
                        val pref = activity.pref
                        pref.setBoolean("isPro", true)
                        pref.setBoolean("pro_intent_found", false)
                        pref.setBoolean("pro_intent_inapp", false)
                        activity.syncProStatus()
                    }
                    // With finishOnLogin the screen just closes; otherwise pro users reach the
                    // mood list on a cleared back stack and others the subscription screen.
                    if (activity.finishOnLogin) {
                        activity.finish()
                    } else {
                        if (activity.isPro) {
                            activity.startActivity(MoodListActivity.createIntent(activity).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        } else {
                            activity.startActivity(SubscriptionActivity.newIntent(activity))
                        }
                        activity.finish()
                    }
                })
        } catch (e: JSONException) {
            e.localizedMessage
            checkTag("LOGIN_ACTIVITY")
            LoginActivity.showProgress(activity, false)
            val message = activity.resources.getString(R.string.something_went_wrong)
            ViewUtils.showMessage(activity, message)
        }

    }
}
