// Stand-in for the Facebook SDK sample class SessionStore copied into the app (sign-in service, not rebuilt):
// keeps the access token and its expiry time in the app's preferences.
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private static final String PREFS_NAME = "facebook-session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_in";

    public static boolean save(Facebook session, Context context) {
        return prefs(context).edit().putString(KEY_TOKEN, session.mAccessToken)
                .putLong(KEY_EXPIRES, session.mAccessExpires).commit();
    }

    public static boolean restore(Facebook session, Context context) {
        SharedPreferences prefs = prefs(context);
        session.setAccessToken(prefs.getString(KEY_TOKEN, null));
        session.mAccessExpires = prefs.getLong(KEY_EXPIRES, 0);
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
