// Stand-in for the app's copy of the old Facebook Android SDK class AsyncFacebookRunner (sign-in service, not
// rebuilt): ends the session on the server (REST auth.expireSession) on a background thread.
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {
    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    // the context served the old SDK's cookie clearing; the stand-in keeps no cookies
    public void logout(Context context, final RequestListener listener) {
        final Bundle params = new Bundle();
        params.putString("method", "auth.expireSession");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = mFacebook.request(null, params, "POST");
                    mFacebook.setAccessToken(null);
                    listener.onComplete(response, null);
                } catch (IOException e) {
                    listener.onIOException(e, null);
                }
            }
        }).start();
    }

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);
    }
}
