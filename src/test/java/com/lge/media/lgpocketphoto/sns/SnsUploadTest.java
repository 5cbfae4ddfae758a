/*
 * Each test stores a service's saved credentials in shared preferences, starts
 * SnsPhotoUpLoadActivity or SettingActivity, and asserts on what the local HttpServer recorded.
 * setUp starts the server on a free loopback port and points every entry of SETTINGS at it.
 * tearDown clears those properties and stops the server, so each test gets a fresh server and no
 * setting leaks into the next test. The server keeps the last body and verification header for
 * each path.
 */
package com.lge.media.lgpocketphoto.sns;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingActivity;
import com.lge.media.lgpocketphoto.testing.TwitterHostClient;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.sollara.infra.auth.http.HttpClientWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import twitter4j.internal.http.HttpParameter;

// The old SNS upload screen as the album starts it (ImageDBManager.showSNS), for a user who signed in earlier.
// One local stand-in plays Twitter and TwitPic, Facebook and the Nate/Cyworld API (each reached through its
// base address setting); the JVM proxy setting keeps the app's own plain picture requests on it too.
// The screen shows the photo from its file: NATIVE graphics decodes it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnsUploadTest {
    /**
     * Keyed by request path without the query; any other path gets 401 with the body refused,
     * which the sign-in test relies on for /oauth/request_token.
     */
    private static final Map<String, String> ANSWERS = Map.of(
            "/1.1/users/show.json", "{\"id\":42,\"screen_name\":\"pocket\"}",
            "/api/2/upload.json", "{\"url\":\"http://twitpic.com/abc\"}",
            "/1.1/statuses/update.json", "{}",
            "/restserver.php", "{\"link\":\"http:\\/\\/www.facebook.com\\/photo.php?fbid=7\"}",
            "/OApi/RestApi/CY/200110/xml_RetrieveFolderList/v1",
            "<ArrayOfFolder><Folder><folderNo>3</folderNo><folderOpenType>allOpen</folderOpenType></Folder></ArrayOfFolder>",
            "/OApi/CyPhotoRestApi/V1", "<Data><AttachNm>up_1.jpg</AttachNm></Data>",
            "/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1", "<ArrayOfint><int>77</int></ArrayOfint>");
    /**
     * Index-aligned with the values array in setUp: three base addresses, then proxy host and port
     * for http and for https.
     */
    private static final String[] SETTINGS = {HttpClientWrapper.BASE_URL_PROPERTY, "facebook.baseURL",
            TwitterHostClient.BASE_URL_PROPERTY, "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    @Rule
    public final Host mHost = new Host();
    /**
     * Written on the server's thread and read on the test's, hence concurrent maps; each keeps
     * only the latest request per path.
     */
    private final Map<String, String> mReceived = new ConcurrentHashMap<>();
    /**
     * An absent header is stored as an empty string, because ConcurrentHashMap rejects null
     * values.
     */
    private final Map<String, String> mAuthorization = new ConcurrentHashMap<>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Resolved against the working directory, so the tests must run from the module root.
     */
    private final String mPath = new File("src/test/resources/photos/beach.jpg").getAbsolutePath();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps each byte to one char, so binary bodies survive and can be searched
            // with contains against photoBytes, which is decoded the same way.
            mReceived.put(path, new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            String verify = exchange.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization");
            mAuthorization.put(path, verify != null ? verify : "");
            byte[] answer = ANSWERS.getOrDefault(path, "refused").getBytes(UTF_8);
            // The status follows whether the path is listed, matching the body chosen above.
            exchange.sendResponseHeaders(ANSWERS.containsKey(path) ? 200 : 401, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
        String port = String.valueOf(mServer.getAddress().getPort());
        String[] values = {"http://127.0.0.1:" + port, "http://127.0.0.1:" + port, "http://127.0.0.1:" + port,
                "127.0.0.1", port, "127.0.0.1", port};
        for (int i = 0; i < SETTINGS.length; i++) {
            System.setProperty(SETTINGS[i], values[i]);
        }
    }

    @After
    public void tearDown() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        mServer.stop(0);
    }

    /**
     * Empty when no dialog has been shown or the latest one lacks idMessage, so the wait condition
     * never meets null.
     */
    private String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.idMessage);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * snsId picks the service (the tests use 4 for Twitter, 3 for Facebook and 0 for Cyworld); the
     * wait ends once the latest dialog shows okMessage's text, with 20000 as its limit.
     */
    private void upload(int snsId, int okMessage) {
        Activity screen = mHost.start(new Intent(mApp, SnsPhotoUpLoadActivity.class)
                .putExtra("sns_id", snsId).putExtra("index", -1).putExtra("path", mPath).putExtra("img_msg", "Beach"));
        ((EditText) screen.findViewById(R.id.idMessage)).setText("At the beach");
        screen.findViewById(R.id.idSend).performClick();
        mHost.until(() -> shown().equals(mApp.getString(okMessage)), 20000);
    }

    private String photoBytes() throws Exception {
        return new String(Files.readAllBytes(new File(mPath).toPath()), ISO_8859_1);
    }

    /**
     * The TwitPic upload must carry the file's bytes and a verification header signed with the
     * saved token and with the consumer key as twitter4j percent-encodes it; the tweet must then
     * carry the link from the upload answer, URL-encoded.
     */
    @Test
    public void aPhotoUploadedToTwitPicIsTweeted() throws Exception {
        mApp.getSharedPreferences("preferences", 0).edit()
                .putString("twitter_token", "42-abc").putString("twitter_secret", "s").commit();
        upload(4, R.string.sns_twitter_msg_upload_ok);
        assertTrue(mReceived.get("/api/2/upload.json").contains(photoBytes()));
        String signed = mAuthorization.get("/api/2/upload.json");
        assertTrue(signed, signed.contains("oauth_token=\"42-abc\"") && signed.contains("oauth_consumer_key=\""
                + HttpParameter.encode(mApp.getString(R.string.sns_twitter_consumer_key)) + "\""));
        assertTrue(mReceived.get("/1.1/statuses/update.json").contains("twitpic.com%2Fabc"));
        Cursor record = ImageDBManager.fetchRecordOf(mPath); // the photo keeps its link
        assertEquals("http://twitpic.com/abc", record.getString(record.getColumnIndex("twitter")));
        record.close();
    }

    @Test
    public void aPhotoIsPostedToFacebookAsAJpeg() {
        mApp.getSharedPreferences("facebook-session", 0).edit().putString("access_token", "fb-token").commit();
        upload(3, R.string.sns_facebook_msg_upload_ok);
        String body = mReceived.get("/restserver.php");
        assertTrue(body.contains("fb-token") && body.contains("photos.upload"));
        // The picture part starts after the blank line that closes its headers (+4 skips \r\n\r\n)
        // and ends at the next boundary line.
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"picture\"")) + 4;
        byte[] jpeg = body.substring(start, body.indexOf("\r\n--", start)).getBytes(ISO_8859_1);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap photo = BitmapFactory.decodeFile(mPath);
        // Cross-multiplied aspect check: a 640×480 photo sent as 320×240 gives 640·240 = 480·320 =
        // 153600, so scaling passes but a change of ratio fails.
        assertEquals(photo.getWidth() * sent.getHeight(), photo.getHeight() * sent.getWidth());
        int a = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        int b = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        // Centre pixels may differ after JPEG re-encoding; a red plus blue difference under 40
        // allows for that, and green is not compared.
        assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 40);
    }

    /**
     * The register request must reuse values from two earlier answers: folderNo 3 from the folder
     * list and the file name from the photo upload.
     */
    @Test
    public void aPhotoIsRegisteredInTheOpenCyworldFolder() throws Exception {
        mApp.getSharedPreferences("preferences", 0).edit().putString("cyworld_token", "cy-token")
                .putString("cyworld_secret", "s").putString("cyworld_userkey", "u1").commit();
        upload(0, R.string.sns_cyworld_msg_upload_ok);
        assertTrue(mReceived.get("/OApi/CyPhotoRestApi/V1").contains(photoBytes()));
        String registered = mReceived.get("/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1");
        assertTrue(registered, registered.contains("folderNo=3") && registered.contains("photoUrls=up_1.jpg"));
    }

    /**
     * With the twitter preference set, clicking idTwitterClick leads to a /oauth/request_token
     * request, which gets 401 because it is not in ANSWERS; the test expects the failure dialog
     * and the checkbox left unchecked.
     */
    @Test
    public void aRefusedTwitterSignInShowsTheError() {
        mApp.getSharedPreferences("preferences", 0).edit().putBoolean("twitter", true).commit();
        Activity setting = mHost.start(new Intent(mApp, SettingActivity.class));
        setting.findViewById(R.id.idTwitterClick).performClick();
        mHost.until(() -> shown().equals(mApp.getString(R.string.sns_msg_authfail)), 20000);
        assertTrue(mReceived.containsKey("/oauth/request_token"));
        assertFalse(((CheckBox) setting.findViewById(R.id.idTwitter)).isChecked());
    }
}
