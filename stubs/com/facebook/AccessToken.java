/* Stand-in for the Facebook SDK's access token (not served): the login stand-in's token is the user's profile as base64url JSON. */
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
