// Stand-in for LG's firmware update server (the CdnCheck... / CdnSWDownload... servlets and their CDN), which
// can't be had: a small working HTTP server on this machine (the JDK's com.sun.net.httpserver). It holds the
// firmware files of a folder, named <MODEL>_V<IMAGE_VER>.bin (e.g. PD239_V1300.bin), answers the update check
// for the posted model with the newest file it holds, takes the download start and end logs and serves the
// files with Range requests. Bodies are Base64 of XML, as the app sends and reads them. The app reaches it
// through a setting, not a code change: the JVM's http.proxyHost/http.proxyPort (OkHttp follows them) bring
// http://fw-server.example/... (main app) here; the old FwWebServer's Apache DefaultHttpClient follows no proxy
// setting, so http://fw-update.example/... comes here through the JVM's hosts file (jdk.net.hosts.file), which
// maps the name to the loopback address this server listens on at port 80.
package com.lge.pocketphoto.fwserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareServer {
    public static final int RESULT_OK = 900;
    public static final int RESULT_NO_FIRMWARE = 910;
    public static final int RESULT_UNKNOWN_REQUEST = 920;
    private static final Pattern FILE_NAME = Pattern.compile("(.+)_V(\\d+)\\.bin");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File mDir;
    private final HttpServer mServer;
    private final List<String> mLog = new CopyOnWriteArrayList<String>();
    private final Map<String, File> mChecks = new ConcurrentHashMap<String, File>(); // REQ_ID -> file answered
    private final AtomicInteger mNextId = new AtomicInteger(1);

    /** Serves the firmware files of dir on a free port of the loopback address. */
    public FirmwareServer(File dir) throws IOException {
        this(dir, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Serves the firmware files of dir at the given address (e.g. port 80 of a loopback address a host name maps to). */
    public FirmwareServer(File dir, InetSocketAddress address) throws IOException {
        mDir = dir;
        mServer = HttpServer.create(address, 0);
        mServer.createContext("/servlet/CdnCheckBEInfoCmd.cbec", this::check);
        mServer.createContext("/servlet/CdnSWDownloadStartLogCmd.swd", exchange -> log(exchange, "start"));
        mServer.createContext("/servlet/CdnSWDownloadEndLogCmd.ewd", exchange -> log(exchange, "end"));
        mServer.createContext("/cdn/", this::download);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** What was asked of it, one line a request: "check PD239 PD239_V1300.bin", "start 1", "get bytes=0-99", "end 1 SUCCESS". */
    public List<String> getLog() {
        return mLog;
    }

    // the newest file held for the model, or null
    private File newest(String model) {
        File best = null;
        long bestVersion = -1;
        File[] files = mDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher m = FILE_NAME.matcher(files[i].getName());
            if (m.matches() && m.group(1).equalsIgnoreCase(model) && Long.parseLong(m.group(2)) > bestVersion) {
                best = files[i];
                bestVersion = Long.parseLong(m.group(2));
            }
        }
        return best;
    }

    private void check(HttpExchange exchange) throws IOException {
        String request = requestXml(exchange);
        String model = tag(request, "MODEL_NM");
        File file = model == null ? null : newest(model);
        mLog.add("check " + model + " " + (file == null ? "none" : file.getName()));
        if (file == null) {
            answer(exchange, "<RESPONSE><RESULT_CD>" + RESULT_NO_FIRMWARE + "</RESULT_CD><MSG>no firmware for " + model
                    + "</MSG><UPDATE_CNT>0</UPDATE_CNT></RESPONSE>");
            return;
        }
        String id = String.valueOf(mNextId.getAndIncrement());
        mChecks.put(id, file);
        Matcher m = FILE_NAME.matcher(file.getName());
        m.matches();
        String dir = m.group(1).toUpperCase();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + getPort();
        String path = "/cdn/" + dir + "/" + file.getName();
        answer(exchange, "<RESPONSE><REQ_ID>" + id + "</REQ_ID><RESULT_CD>" + RESULT_OK + "</RESULT_CD><MSG>OK</MSG>"
                + "<IMAGE_URL>" + path + "</IMAGE_URL><UPDATE_CNT>1</UPDATE_CNT><IMAGE_SIZE>" + file.length() + "</IMAGE_SIZE>"
                + "<IMAGE_DIR>" + dir + "</IMAGE_DIR><IMAGE_NAME>" + file.getName() + "</IMAGE_NAME><IMAGE_REV>00</IMAGE_REV>"
                + "<IMAGE_VER>" + m.group(2) + "</IMAGE_VER><CDN_URL>http://" + host + path + "</CDN_URL></RESPONSE>");
    }

    // a log is taken (empty answer) only for a check this server answered, with its file
    private void log(HttpExchange exchange, String what) throws IOException {
        String request = requestXml(exchange);
        String id = tag(request, "REQ_ID");
        File file = id == null ? null : mChecks.get(id);
        String result = tag(request, "DEVICE_DW_RESULT");
        mLog.add(what + " " + id + (result == null ? "" : " " + result));
        if (file == null || !file.getName().equals(tag(request, "IMAGE_NAME"))) {
            answer(exchange, "<RESPONSE><RESULT_CD>" + RESULT_UNKNOWN_REQUEST + "</RESULT_CD><MSG>unknown request</MSG></RESPONSE>");
        } else {
            answer(exchange, "");
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File file = parts.length == 4 ? new File(mDir, parts[3]) : null;
        Matcher m = FILE_NAME.matcher(file == null ? "" : file.getName());
        String range = exchange.getRequestHeaders().getFirst("Range");
        mLog.add("get " + (range == null ? "all" : range));
        if (!m.matches() || !m.group(1).equalsIgnoreCase(parts[2]) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        Matcher r = RANGE.matcher(range == null ? "" : range);
        if (r.matches()) {
            from = Long.parseLong(r.group(1));
            if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, r.matches() ? 206 : 200, body);
    }

    private static String requestXml(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.US_ASCII).replaceAll("\\s", "");
        try {
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "\\s*>(.*?)</" + name + "\\s*>", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static void answer(HttpExchange exchange, String xml) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, 200, Base64.getEncoder().encode(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
