// Stand-in for the app's copy of the old Facebook Android SDK class FacebookError (sign-in service, not rebuilt).
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

public class FacebookError extends RuntimeException {

    /**
     * The SDK class also carries an error type and code; only the message is kept here.
     */
    public FacebookError(String message) {
        super(message);
    }
}
