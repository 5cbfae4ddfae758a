// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.oauth.basic.DefaultNateOAuthConsumer (not published).
package com.sollara.android.sdk.oauth.basic;

import com.sollara.android.sdk.oauth.NateOAuthConsumer;

public class DefaultNateOAuthConsumer implements NateOAuthConsumer {
    private final String mConsumerKey;
    private final String mConsumerSecret;
    private String mToken;
    private String mTokenSecret;

    public DefaultNateOAuthConsumer(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }

    @Override
    public String getConsumerKey() {
        return mConsumerKey;
    }

    @Override
    public String getConsumerSecret() {
        return mConsumerSecret;
    }

    @Override
    public void setTokenWithSecret(String token, String tokenSecret) {
        mToken = token;
        mTokenSecret = tokenSecret;
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public String getTokenSecret() {
        return mTokenSecret;
    }
}
