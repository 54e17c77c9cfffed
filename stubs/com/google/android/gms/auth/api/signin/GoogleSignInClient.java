/*
 * Stand-in for Google Sign-In's client (play-services-auth, not served): its sign-in intent carries
 * the device's Google account, named by the system properties "google.email" and "google.name"
 * (defaults user@example.com, Test User); email only when requested, an id token (base64url JSON
 * with sub, email, name, aud) only when requested.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String email = System.getProperty("google.email", "user@example.com");
        String name = System.getProperty("google.name", "Test User");
        String id = String.valueOf(Math.abs((long) email.hashCode()));
        boolean withEmail = false;
        for (Scope scope : options.getScopes()) withEmail |= "email".equals(scope.getScopeUri());
        String idToken = null;
        if (options.isIdTokenRequested()) {
            Map<String, Object> claims = new HashMap<>();
            claims.put("sub", id);
            claims.put("email", email);
            claims.put("name", name);
            claims.put("aud", options.getServerClientId());
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            idToken = b64.encodeToString("{}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8)) + ".";
        }
        // The served class's own constructor: version, id, id token, email, display name, photo,
        // server auth code, expiry (s), obfuscated id, granted scopes, given name, family name.
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, idToken, withEmail ? email : null, name, null,
                null, System.currentTimeMillis() / 1000 + 3600, id, options.getScopes(), name, null);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage(context.getPackageName())
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, account);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
