/*
 * Runs MinihompyPhoto against an in-process HTTP server on a free loopback port. The server
 * records each request body by path and answers with fixed XML, or with a plain error text once
 * mStatus is not 200. setUp starts the server and points HttpClientWrapper's base-URL system
 * property at it. tearDown clears that property and stops the server, so each test gets a fresh
 * server and a fresh mStatus.
 */
package com.sollara.android.sdk.api.cyworld;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollara.android.sdk.api.cyworld.data.ImageUploadData;
import com.sollara.android.sdk.api.cyworld.data.RegisterPhotoItem;
import com.sollara.infra.auth.conf.ConfigurationFactory;
import com.sollara.infra.auth.http.HttpClientWrapper;
import com.sollara.infra.auth.http.HttpParameter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The Cyworld upload path of the SDK: the photo goes to the photo API, its answer names the stored file, which
// the photo item is then registered with. A local stand-in of the Nate API answers through sollara.baseURL.
@RunWith(RobolectricTestRunner.class)
public class MinihompyPhotoTest {
    /**
     * Request bodies keyed by URI path. The handler fills this map on the server's dispatcher
     * thread while the test thread reads it, which is why it is a ConcurrentHashMap.
     */
    private final Map<String, String> mReceived = new ConcurrentHashMap<>();
    private HttpServer mServer;
    /**
     * The handler reads this for every response, so a test must set it before its first call.
     */
    private int mStatus = 200;
    private File mPhoto;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps each byte to exactly one char, so the photo's bytes inside a
            // multipart body stay searchable with contains().
            mReceived.put(path, new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            // The upload endpoint gets the AttachNm document and every other path gets the int
            // list; for example, xml_RegisterPhotoItem yields key 77.
            String answer = mStatus != 200 ? "token expired" : path.endsWith("/CyPhotoRestApi/V1")
                    ? "<Data><AttachNm>up_1.jpg</AttachNm></Data>" : "<ArrayOfint><int>77</int></ArrayOfint>";
            // length() counts chars, which matches the UTF-8 byte count only because all three
            // answers are ASCII.
            exchange.sendResponseHeaders(mStatus, answer.length());
            exchange.getResponseBody().write(answer.getBytes(UTF_8));
            exchange.close();
        });
        mServer.start();
        System.setProperty(HttpClientWrapper.BASE_URL_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort());
        mPhoto = File.createTempFile("photo", ".jpg");
        Files.write(mPhoto.toPath(), "JPEG-BYTES".getBytes(UTF_8));
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientWrapper.BASE_URL_PROPERTY);
        mServer.stop(0);
        mPhoto.delete();
    }

    private MinihompyPhoto minihompyPhoto() {
        return new MinihompyPhoto(RuntimeEnvironment.getApplication(), ConfigurationFactory.getInstance());
    }

    @Test
    public void uploadsThePhotoAndRegistersTheStoredFile() {
        MinihompyPhoto cyworldPhoto = minihompyPhoto();
        ImageUploadData upload = cyworldPhoto.setPhotoUploaded(new HttpParameter[] { new HttpParameter("file", mPhoto) });
        assertEquals(200, upload.getHttpStatusCode());
        assertEquals("up_1.jpg", upload.getAttachNm());
        assertTrue(mReceived.get("/OApi/CyPhotoRestApi/V1").contains("JPEG-BYTES"));

        RegisterPhotoItem item = cyworldPhoto.registerPhotoItem(new HttpParameter[] {
                new HttpParameter("folderNo", 3), new HttpParameter("photoUrls", upload.getAttachNm()) });
        assertEquals(77, item.getRegisterPhotoItemKey());
        assertTrue(mReceived.get("/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1").contains("photoUrls=up_1.jpg"));
    }

    @Test
    public void aRefusedUploadKeepsTheStatusAndTheServersMessage() {
        // With 401, the handler answers "token expired" on every path.
        mStatus = 401;
        ImageUploadData upload = minihompyPhoto().setPhotoUploaded(new HttpParameter[] { new HttpParameter("file", mPhoto) });
        assertEquals(401, upload.getHttpStatusCode());
        assertEquals("token expired", upload.getErrorMessage());
        assertNull(upload.getAttachNm());
    }
}
