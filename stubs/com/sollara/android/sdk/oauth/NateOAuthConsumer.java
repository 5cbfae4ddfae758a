// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.oauth.NateOAuthConsumer (not published; an
// oauth-signpost style consumer): the app's consumer key/secret and the token/secret it is given.
package com.sollara.android.sdk.oauth;

public interface NateOAuthConsumer {
    String getConsumerKey();

    String getConsumerSecret();

    void setTokenWithSecret(String token, String tokenSecret);

    String getToken();

    String getTokenSecret();
}
