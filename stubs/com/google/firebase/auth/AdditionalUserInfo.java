/* Stand-in for Firebase Auth's additional user info (firebase-auth, not served): whether the sign-in made the account. */
package com.google.firebase.auth;

public class AdditionalUserInfo {
    private final boolean newUser;

    AdditionalUserInfo(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
