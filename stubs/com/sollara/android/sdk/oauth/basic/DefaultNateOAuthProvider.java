// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.oauth.basic.DefaultNateOAuthProvider (not published):
// posts the OAuth 1.0a token requests through the SDK's HTTP client (so to the configured base address, see
// HttpClientWrapper) and reads the "oauth_token=...&oauth_token_secret=..." answers.
package com.sollara.android.sdk.oauth.basic;

import android.net.Uri;

import com.sollara.android.sdk.oauth.NateOAuthConsumer;
import com.sollara.android.sdk.oauth.NateOAuthProvider;
import com.sollara.infra.auth.http.HttpClientWrapper;
import com.sollara.infra.auth.http.HttpResponse;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

import java.io.IOException;

public class DefaultNateOAuthProvider implements NateOAuthProvider {
    private final String mRequestTokenUrl;
    private final String mAccessTokenUrl;
    private final String mAuthorizeUrl;

    public DefaultNateOAuthProvider(String requestTokenUrl, String accessTokenUrl, String authorizeUrl) {
        mRequestTokenUrl = requestTokenUrl;
        mAccessTokenUrl = accessTokenUrl;
        mAuthorizeUrl = authorizeUrl;
    }

    @Override
    public String retrieveRequestToken(NateOAuthConsumer consumer, String callbackUrl) throws IOException {
        consumer.setTokenWithSecret(null, null);
        retrieveToken(consumer, mRequestTokenUrl, "oauth_callback", callbackUrl);
        return Uri.parse(HttpClientWrapper.configured(mAuthorizeUrl)).buildUpon()
                .appendQueryParameter("oauth_token", consumer.getToken()).toString();
    }

    @Override
    public void retrieveAccessToken(NateOAuthConsumer consumer, String verifier) throws IOException {
        retrieveToken(consumer, mAccessTokenUrl, "oauth_verifier", verifier);
    }

    private void retrieveToken(NateOAuthConsumer consumer, String url, String name, String value)
            throws IOException {
        String header = Authorization.header(consumer.getConsumerSecret(), consumer.getTokenSecret(),
                "oauth_consumer_key", consumer.getConsumerKey(), "oauth_token", consumer.getToken(), name, value);
        HttpResponse response = new HttpClientWrapper().request(RequestMethod.POST, url, () -> header);
        Uri answer = Uri.parse("oauth://answer?" + response.asString());
        String token = answer.getQueryParameter("oauth_token");
        if (response.getStatusCode() != 200 || token == null) {
            throw new IOException("OAuth " + response.getStatusCode() + ": " + response.asString());
        }
        consumer.setTokenWithSecret(token, answer.getQueryParameter("oauth_token_secret"));
    }
}
