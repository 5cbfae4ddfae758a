// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.xauth.XAuthSupportBase (not published): base of the
// SDK's API classes, giving them the HTTP client `http` and the signer `auth` (the Configuration itself when
// no other one is given).
package com.sollara.infra.auth.xauth;

import android.content.Context;

import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpClientWrapper;

public abstract class XAuthSupportBase {
    protected final HttpClientWrapper http = new HttpClientWrapper();
    protected final Authorization auth;

    public XAuthSupportBase(Context context, Configuration conf) {
        this(context, conf, conf);
    }

    public XAuthSupportBase(Context context, Configuration conf, Authorization auth) {
        this.auth = auth;
    }
}
