// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.xauth.Authorization (not published): what signs a
// request. The stand-ins sign with OAuth 1.0a PLAINTEXT (the sign-in service is not rebuilt).
package com.sollara.infra.auth.xauth;

import android.net.Uri;

public interface Authorization {
    String getAuthorizationHeader();

    // "OAuth" header from the secrets and the name/value pairs of oauth_* parameters (null values are left out)
    static String header(String consumerSecret, String tokenSecret, String... params) {
        StringBuilder header = new StringBuilder("OAuth oauth_version=\"1.0\", oauth_signature_method=\"PLAINTEXT\"");
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                header.append(", ").append(params[i]).append("=\"").append(Uri.encode(params[i + 1])).append('"');
            }
        }
        String signature = Uri.encode(consumerSecret == null ? "" : consumerSecret) + "&"
                + Uri.encode(tokenSecret == null ? "" : tokenSecret);
        return header.append(", oauth_signature=\"").append(Uri.encode(signature)).append('"').toString();
    }
}
