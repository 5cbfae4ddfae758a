// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.data.UserDataFactory (not published): keeps the
// signed-in user's access token in the app's preferences.
package com.sollara.infra.auth.data;

import android.content.Context;

import com.sollara.infra.auth.xauth.AccessToken;

public class UserDataFactory {
    static final String PREFS_NAME = "sollara_auth";
    static final String KEY_TOKEN = "token";
    static final String KEY_TOKEN_SECRET = "token_secret";

    private final Context mContext;

    public UserDataFactory(Context context) {
        mContext = context;
    }

    public void saveAuthedData(AccessToken accessToken) {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, accessToken.getToken())
                .putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
                .commit();
    }
}
