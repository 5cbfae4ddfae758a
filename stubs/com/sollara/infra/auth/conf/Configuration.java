// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.conf.Configuration (not published): the OAuth consumer
// key/secret and the user's access token/secret; the SDK's requests are signed with them.
package com.sollara.infra.auth.conf;

import com.sollara.infra.auth.xauth.Authorization;

public class Configuration implements Authorization {
    private String mConsumerKey;
    private String mConsumerSecret;
    private String mAccessToken;
    private String mAccessTokenSecret;

    public void setOAuthConsumerKey(String consumerKey) {
        mConsumerKey = consumerKey;
    }

    public void setOAuthConsumerSecret(String consumerSecret) {
        mConsumerSecret = consumerSecret;
    }

    public void setOAuthAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setOAuthAccessTokenSecret(String accessTokenSecret) {
        mAccessTokenSecret = accessTokenSecret;
    }

    @Override
    public String getAuthorizationHeader() {
        return Authorization.header(mConsumerSecret, mAccessTokenSecret,
                "oauth_consumer_key", mConsumerKey, "oauth_token", mAccessToken);
    }
}
