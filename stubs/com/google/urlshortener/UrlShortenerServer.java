// Stand-in for the goo.gl URL shortener service (googleapis.com, not reachable here): a plain HTTP server on this
// machine answering POST /urlshortener/v1/url {"longUrl": ...} with {"id": "http://goo.gl/<n>", "longUrl": ...}.
// The app reaches it when the system property shortener.baseURL is set to getBaseUrl().
package com.google.urlshortener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class UrlShortenerServer {
    private final HttpServer mServer;
    private final Map<String, String> mShortened = new LinkedHashMap<String, String>();

    public UrlShortenerServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/urlshortener/v1/url", this::shorten);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The long addresses by the short ones handed out. */
    public synchronized Map<String, String> getShortened() {
        return new LinkedHashMap<String, String>(mShortened);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void shorten(HttpExchange exchange) throws IOException {
        int status = 400;
        String answer = "{}";
        try {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String longUrl = new JSONObject(body).getString("longUrl");
            String id;
            synchronized (this) {
                id = "http://goo.gl/" + Integer.toString(1000 + mShortened.size(), 36);
                mShortened.put(id, longUrl);
            }
            answer = new JSONObject().put("kind", "urlshortener#url").put("id", id).put("longUrl", longUrl).toString();
            status = 200;
        } catch (JSONException | RuntimeException e) {
            // Google APIs put an object with code and message under "error"; this gives only the
            // exception text.
            answer = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
