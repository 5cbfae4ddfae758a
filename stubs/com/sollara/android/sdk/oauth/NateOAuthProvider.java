// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.oauth.NateOAuthProvider (not published; an
// oauth-signpost style provider): the OAuth 1.0a request-token and access-token steps.
package com.sollara.android.sdk.oauth;

import java.io.IOException;

public interface NateOAuthProvider {
    // gets a request token into the consumer and returns the address of the sign-in page
    String retrieveRequestToken(NateOAuthConsumer consumer, String callbackUrl) throws IOException;

    // trades the request token and the verifier for the access token, kept in the consumer
    void retrieveAccessToken(NateOAuthConsumer consumer, String verifier) throws IOException;
}
