/*
 * Stand-in for Firebase Authentication (firebase-auth, not served): a plain sign-in service keeping
 * its accounts in memory. A credential's account is found by provider and the subject its token
 * names (the Google and Facebook stand-ins issue base64url JSON tokens with "sub"/"id", "email",
 * "name"); the first sign-in creates the account (AdditionalUserInfo.isNewUser). Tasks are real
 * play-services Tasks.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a signed-in anonymous user, otherwise signs in a new one. */
    public synchronized Task<AuthResult> signInAnonymously() {
        boolean isNew = currentUser == null || !currentUser.isAnonymous();
        if (isNew) currentUser = new FirebaseUser(newUid(), true, null, null);
        return Tasks.forResult(new AuthResult(currentUser, new AdditionalUserInfo(isNew)));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims = claims(credential.token);
        String key = credential.provider + ":" + claims.optString("sub", claims.optString("id", String.valueOf(credential.token)));
        FirebaseUser user = accounts.get(key);
        boolean isNew = user == null;
        if (isNew) {
            user = new FirebaseUser(newUid(), false, claims.optString("email", null), claims.optString("name", null));
            accounts.put(key, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, new AdditionalUserInfo(isNew)));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String newUid() {
        return (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 28);
    }

    /** The JSON a token carries (a JWT's middle part or the whole token), or none. */
    private static JSONObject claims(String token) {
        try {
            String[] parts = token.split("\\.");
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[parts.length > 1 ? 1 : 0]), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            return new JSONObject();
        }
    }
}
