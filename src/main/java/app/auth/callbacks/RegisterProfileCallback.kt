/*
 * Turns the Facebook profile reply into registration data. It reads email and names, joins the
 * names with a space and passes them with the stored FCM token to
 * RegisterActivity.saveProfileAndContinue. Any missing field raises JSONException, which hides the
 * progress indicator and shows a generic error instead.
 */
package app.auth.callbacks

import app.ads.checkTag
import `in`.belteno.app.R
import `in`.belteno.app.ui.authentication.RegisterActivity
import org.json.JSONException
import org.json.JSONObject
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import app.utils.ViewUtils

class RegisterProfileCallback(private val activity: RegisterActivity) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse) {
        checkTag("REGISTER_ACTIVITY")
        try {
            // A failed request carries no object; read as an empty one, it throws JSONException here
            val json = response.jsonObject ?: JSONObject()
            val email = json.getString("email")
            val first_name = json.getString("first_name")
            val last_name = json.getString("last_name")
            val tokenFcm = activity.pref.getString("Fcm")
            // Example: first name "A" and last name "B" give "A B".
            val name = String.format("%s %s", first_name, last_name)
            RegisterActivity.saveProfileAndContinue(activity, email, name, tokenFcm)
        } catch (e: JSONException) {
            e.localizedMessage
            checkTag("REGISTER_ACTIVITY")
            RegisterActivity.showProgress(activity, false)
            val message = activity.resources.getString(R.string.something_went_wrong)
            ViewUtils.showMessage(activity, message)
        }

    }
}
