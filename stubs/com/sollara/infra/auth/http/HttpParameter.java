// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.http.HttpParameter (not published): one request
// parameter, a text value or a file to upload.
package com.sollara.infra.auth.http;

import java.io.File;

public class HttpParameter {
    private final String mName;
    private final String mValue;
    private final File mFile;

    public HttpParameter(String name, String value) {
        mName = name;
        mValue = value;
        mFile = null;
    }

    public HttpParameter(String name, int value) {
        this(name, String.valueOf(value));
    }

    public HttpParameter(String name, boolean value) {
        this(name, String.valueOf(value));
    }

    public HttpParameter(String name, File file) {
        mName = name;
        mValue = null;
        mFile = file;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    File getFile() {
        return mFile;
    }
}
