package com.lge.media.lgpocketphoto.testing;

import java.io.IOException;
import java.net.HttpURLConnection;

import twitter4j.internal.http.HttpClientConfiguration;
import twitter4j.internal.http.HttpClientImpl;

/**
 * twitter4j's HTTP client as the tests configure it (system property twitter4j.http.httpClient, see the pom):
 * when the system property twitter.baseURL is set (e.g. http://127.0.0.1:8080), it takes the place of the scheme
 * and host of every address twitter4j asks (api.twitter.com, and twitpic.com, whose upload address 3.0.6 fixes).
 */
public class TwitterHostClient extends HttpClientImpl {
    public static final String BASE_URL_PROPERTY = "twitter.baseURL";

    public TwitterHostClient(HttpClientConfiguration conf) {
        super(conf);
    }

    @Override
    protected HttpURLConnection getConnection(String url) throws IOException {
        // Read on every connection, so a test can set or clear it between requests.
        String base = System.getProperty(BASE_URL_PROPERTY);
        return super.getConnection(base == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", base));
    }
}
