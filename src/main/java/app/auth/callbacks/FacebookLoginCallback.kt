/*
 * Receives the outcome of a Facebook login for the owner's login screen. On success it shows the
 * progress indicator and sends an asynchronous profile request for id, email and names. The reply
 * goes to FacebookProfileCallback together with the same login result. Cancel and error only show
 * a message.
 */
package app.auth.callbacks

import android.os.Bundle
import `in`.belteno.app.R
import `in`.belteno.app.ui.authentication.LoginActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import app.utils.ViewUtils

class FacebookLoginCallback(val owner: FacebookLoginOwner) :FacebookCallback<LoginResult> {


    override fun onSuccess(loginResult: LoginResult) {
        // Progress stays visible until FacebookProfileCallback hides it on failure or closes the
        // screen.
        LoginActivity.showProgress(owner.activity, true)
        val request = GraphRequest.newMeRequest(
            loginResult.accessToken, FacebookProfileCallback(owner.activity, loginResult))
        val parameters = Bundle()
        parameters.putString("fields", "id,email,first_name,last_name")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onCancel() {
        val message = owner.activity.resources.getString(R.string.user_cancelled_login)
        ViewUtils.showMessage(owner.activity, message)
    }

    override fun onError(error: FacebookException) {
        error.localizedMessage
        val message = owner.activity.resources.getString(R.string.something_went_wrong)
        ViewUtils.showMessage(owner.activity, message)
    }


}
