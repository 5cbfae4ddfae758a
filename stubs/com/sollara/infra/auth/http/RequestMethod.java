// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.http.RequestMethod (not published): the HTTP method
// of a request (the SDK posts every call).
package com.sollara.infra.auth.http;

public enum RequestMethod {
    POST
}
