// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.http.HttpResponseCode (not published): the SDK's
// HttpClientException implements it; none of its status constants are read.
package com.sollara.infra.auth.http;

public interface HttpResponseCode {
}
