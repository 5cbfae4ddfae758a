// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.xauth.AccessToken (not published): the user's OAuth
// access token and its secret.
package com.sollara.infra.auth.xauth;

public class AccessToken {
    private final String mToken;
    private final String mTokenSecret;

    public AccessToken(String token, String tokenSecret) {
        mToken = token;
        mTokenSecret = tokenSecret;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }
}
