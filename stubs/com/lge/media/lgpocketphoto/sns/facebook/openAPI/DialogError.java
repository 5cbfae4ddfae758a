// Stand-in for the app's copy of the old Facebook Android SDK class DialogError (sign-in service, not rebuilt):
// the sign-in page failed to load; only its message is read.
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

public class DialogError extends Throwable {

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
