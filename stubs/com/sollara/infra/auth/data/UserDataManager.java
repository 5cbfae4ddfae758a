// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.data.UserDataManager (not published): a user is
// signed in while UserDataFactory holds an access token.
package com.sollara.infra.auth.data;

import android.content.Context;
import android.text.TextUtils;

public class UserDataManager {
    private static final UserDataManager sInstance = new UserDataManager();

    public static UserDataManager getInstance() {
        return sInstance;
    }

    public boolean isLogin(Context context) {
        return !TextUtils.isEmpty(context.getSharedPreferences(UserDataFactory.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(UserDataFactory.KEY_TOKEN, null));
    }
}
