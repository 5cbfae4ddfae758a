// Stand-in for the app's copy of the old Facebook Android SDK class Util (sign-in service, not rebuilt): reads
// the parameters of the sign-in page's redirect address.
package com.lge.media.lgpocketphoto.sns.facebook.openAPI;

import android.net.Uri;
import android.os.Bundle;

public class Util {

    // the query and fragment parameters of url ("fbconnect://success#access_token=...&expires_in=...")
    public static Bundle parseUrl(String url) {
        Uri uri = Uri.parse(url);
        Bundle values = new Bundle();
        for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
            for (String pair : part == null ? new String[0] : part.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    values.putString(Uri.decode(nameValue[0]), Uri.decode(nameValue[1]));
                }
            }
        }
        return values;
    }
}
