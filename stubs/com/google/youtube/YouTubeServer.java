// Stand-in for Google's ClientLogin sign-in (https://www.google.com/youtube/accounts/ClientLogin) and the YouTube
// GData upload service (https://uploads.gdata.youtube.com/feeds/api/users/default/uploads), which can't be had
// (both long shut down): a small HTTPS server on this machine (the JDK's com.sun.net.httpserver). It signs in the
// accounts it is given (form fields Email/Passwd; "Auth=<token>" or 403 Forbidden), takes a multipart upload
// (an Atom entry, then the video) signed with "GoogleLogin auth=<token>" and answers with the video's Atom entry,
// whose watch link names the new video. The app reaches it through settings: the test JVM's hosts file
// (jdk.net.hosts.file) puts both names on this machine, and javax.net.ssl.trustStore trusts this server's key.
package com.google.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class YouTubeServer {
    /** A video uploaded: its id, the account's email, the Atom title and the file's bytes. */
    public static class Video {
        public final String id;
        public final String user;
        public final String title;
        public final byte[] data;

        Video(String id, String user, String title, byte[] data) {
            this.id = id;
            this.user = user;
            this.title = title;
            this.data = data;
        }
    }

    private final HttpsServer mServer;
    private final Map<String, String> mPasswords = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>(); // token -> email
    private final List<Video> mVideos = new CopyOnWriteArrayList<Video>();

    /** Serves at address with the key (and certificate for both host names) of a PKCS12 key store. */
    public YouTubeServer(InetSocketAddress address, File keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(address, 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/youtube/accounts/ClientLogin", this::login);
        mServer.createContext("/feeds/api/users/default/uploads", this::upload);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public void addAccount(String email, String password) {
        mPasswords.put(email, password);
    }

    public List<Video> getVideos() {
        return mVideos;
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                form.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        String email = form.get("Email");
        if (email == null || !form.get("Passwd").equals(mPasswords.get(email)) || !"youtube".equals(form.get("service"))) {
            send(exchange, 403, "Error=BadAuthentication\n");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, email);
        send(exchange, 200, "Auth=" + token + "\n");
    }

    private void upload(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null || !auth.startsWith("GoogleLogin auth=") ? null : mTokens.get(auth.substring(17));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (user == null || !boundary.find()) {
            send(exchange, user == null ? 401 : 400, "");
            return;
        }
        List<byte[]> parts = parts(exchange.getRequestBody().readAllBytes(), ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        Matcher title = Pattern.compile("<media:title[^>]*>(.*?)</media:title>").matcher(parts.isEmpty() ? "" : new String(parts.get(0), StandardCharsets.UTF_8));
        if (parts.size() < 2 || !title.find()) {
            send(exchange, 400, "");
            return;
        }
        String id = Long.toString(System.nanoTime(), 36);
        mVideos.add(new Video(id, user, title.group(1), parts.get(1)));
        send(exchange, 201, "<?xml version='1.0' encoding='UTF-8'?><entry xmlns='http://www.w3.org/2005/Atom'><id>tag:youtube.com,2008:video:"
                + id + "</id><title>" + title.group(1) + "</title><link rel='alternate' type='text/html' href='http://www.youtube.com/watch?v="
                + id + "&amp;feature=youtube_gdata'/></entry>");
    }

    // the contents of the parts between the delimiters (each after its header lines)
    private static List<byte[]> parts(byte[] body, byte[] delimiter) {
        List<byte[]> parts = new java.util.ArrayList<byte[]>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at) + 4;
            if (next < 0 || start < 4 || start > next) {
                break;
            }
            parts.add(Arrays.copyOfRange(body, start, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
