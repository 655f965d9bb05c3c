// Stand-in for the Facebook SDK (com.facebook): the access token of the signed-in user. It is
// made locally when the sign-in screen answers (see com.facebook.login.LoginManager); the current
// token is kept for the process.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken = null;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
