/*
 * Stand-in for Facebook Login (the Facebook SDK, not served): a plain sign-in service. The login
 * intent (request code 64206) carries the user's profile as JSON in the extra "profile", named by
 * the system properties facebook.id, facebook.email, facebook.first_name, facebook.last_name
 * (defaults 1000000001, user@example.com, Test, User; email only with the "email" permission).
 * Handed back as an OK result through CallbackManager.onActivityResult, it gives onSuccess with an
 * access token; a cancelled result gives onCancel, any other onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("id", System.getProperty("facebook.id", "1000000001"));
        String first = System.getProperty("facebook.first_name", "Test");
        String last = System.getProperty("facebook.last_name", "User");
        profile.put("first_name", first);
        profile.put("last_name", last);
        profile.put("name", first + " " + last);
        if (permissions.contains("email")) profile.put("email", System.getProperty("facebook.email", "user@example.com"));
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .setPackage(activity.getPackageName())
                .putExtra("profile", new JSONObject(profile).toString())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String profile = data == null ? null : data.getStringExtra("profile");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || profile == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                String token = Base64.getUrlEncoder().withoutPadding().encodeToString(profile.getBytes(StandardCharsets.UTF_8));
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            }
            return true;
        });
    }

    /** The stand-in keeps no session between logins, so there is nothing to forget. */
    public void logOut() {
    }
}
