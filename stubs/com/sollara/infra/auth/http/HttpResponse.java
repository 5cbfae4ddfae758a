// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.http.HttpResponse (not published): the status code
// and the body text of an answer.
package com.sollara.infra.auth.http;

public class HttpResponse {
    private final int mStatusCode;
    private final String mBody;

    HttpResponse(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String asString() {
        return mBody;
    }
}
