package com.lge.media.lgpocketphoto.qrcode;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Shortens a URL that is too long for a QR code with the goo.gl URL shortener service. The system
 * property shortener.baseURL (e.g. http://127.0.0.1:8080), when set, takes the place of the
 * service's scheme and host.
 */
public class Shortener {
    private static final String LOG_TAG = "Shortener";
    public static final String BASE_URL_PROPERTY = "shortener.baseURL";
    private static final String SERVICE = "https://www.googleapis.com";
    private static final String PATH = "/urlshortener/v1/url";

    private Shortener() {
    }

    /**
     * @return the short address the service made for longUrl
     * @throws IOException when the service could not be reached or gave no address
     */
    public static String shortURL(String longUrl) throws IOException {
        URL url = new URL(System.getProperty(BASE_URL_PROPERTY, SERVICE) + PATH);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject().put("longUrl", longUrl).toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("shortener answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            String shortUrl = new JSONObject(answer).getString("id");
            Log.d(LOG_TAG, longUrl + " -> " + shortUrl);
            return shortUrl;
        } catch (JSONException e) {
            throw new IOException("bad shortener answer", e);
        } finally {
            connection.disconnect();
        }
    }
}
