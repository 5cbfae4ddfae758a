// Stand-in for the Facebook SDK sample class BaseRequestListener copied into the app (sign-in service, not
// rebuilt): a request listener that only logs failures.
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

import android.util.Log;

import java.io.IOException;

/**
 * The Facebook sample also logs Facebook errors, missing files and bad URLs; only I/O failures are
 * handled here.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
    private static final String LOG_TAG = "BaseRequestListener";

    @Override
    public void onIOException(IOException e, Object state) {
        Log.e(LOG_TAG, "request failed: " + e.getMessage());
    }
}
