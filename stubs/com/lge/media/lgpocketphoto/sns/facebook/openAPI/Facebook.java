// Stand-in for the app's copy of the old Facebook Android SDK class Facebook (sign-in service, not rebuilt):
// authorize2() opens the app's FacebookLoginActivity on the OAuth dialog and keeps the access token it brings
// back; request() really posts (multipart) to the old REST server or the Graph API. The system property
// facebook.baseURL (e.g. http://127.0.0.1:8080), when set, takes the place of the scheme and host of these
// https://*.facebook.com addresses.
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lge.media.lgpocketphoto.sns.facebook.FacebookLoginActivity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Facebook {
    public static final String BASE_URL_PROPERTY = "facebook.baseURL";
    private static final OkHttpClient sClient = new OkHttpClient();

    public String mAccessToken = null;
    long mAccessExpires = 0;
    private final String mAppId;

    /**
     * Unlike the SDK's constructor, which throws IllegalArgumentException when the application ID
     * is null, this stub accepts null, and authorize2 then puts "client_id=null" into the dialog
     * address.
     */
    public Facebook(String appId) {
        mAppId = appId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public void authorize2(Activity activity, String[] permissions, final DialogListener listener) {
        String url = configured("https://m.facebook.com/dialog/oauth") + "?client_id=" + mAppId
                + "&scope=" + TextUtils.join(",", permissions)
                + "&redirect_uri=fbconnect://success&type=user_agent&display=touch";
        DialogListener tokenListener = new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                setAccessToken(values.getString("access_token"));
                String expiresIn = values.getString("expires_in");
                mAccessExpires = TextUtils.isEmpty(expiresIn) || expiresIn.equals("0") ? 0
                        : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
                if (isSessionValid()) {
                    listener.onComplete(values);
                } else {
                    listener.onFacebookError(new FacebookError("Failed to receive access token."));
                }
            }

            @Override
            public void onFacebookError(FacebookError e) {
                listener.onFacebookError(e);
            }

            @Override
            public void onError(DialogError e) {
                listener.onError(e);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
        FacebookLoginActivity.setListener(tokenListener);
        activity.startActivity(new Intent(activity, FacebookLoginActivity.class).putExtra("url", url));
    }

    /**
     * Whatever httpMethod is, this stub sends the parameters as a multipart form body; the SDK
     * instead appends them to the address as a query string for GET and builds a multipart body
     * only for other methods.
     */
    public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
        params.putString("format", "json");
        if (isSessionValid()) {
            params.putString("access_token", mAccessToken);
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof byte[]) {
                body.addFormDataPart(key, key, RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) value));
            } else {
                body.addFormDataPart(key, String.valueOf(value));
            }
        }
        String url = graphPath == null ? "https://api.facebook.com/restserver.php" : "https://graph.facebook.com/" + graphPath;
        Request request = new Request.Builder().url(configured(url)).method(httpMethod, body.build()).build();
        try (Response response = sClient.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static String configured(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return base == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", base);
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
