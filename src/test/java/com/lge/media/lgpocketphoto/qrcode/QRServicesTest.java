package com.lge.media.lgpocketphoto.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.youtube.YouTubeServer;
import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.HostMediaStore;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.template.GiftiShowActivity;
import com.lge.media.lgpocketphoto.testing.ApacheHttpRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ApacheHttpRunner.class)
public class QRServicesTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void aVideoIsUploadedAfterSigningInAndItsWatchAddressComesBack() throws Exception {
        // the test JVM's hosts file puts Google's sign-in and upload hosts on this machine; it trusts the stand-in's key
        YouTubeServer youtube = new YouTubeServer(new InetSocketAddress(InetAddress.getByName("www.google.com"), 443),
                new File(System.getProperty("javax.net.ssl.trustStore")), System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        // The finally block stops the server even when an assertion fails.
        try {
            youtube.addAccount("popo@example.com", "secret");
            HostMediaStore.install();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
            // Seed 7 makes the 50000 video bytes the same on every run.
            byte[] video = new byte[50000];
            new java.util.Random(7).nextBytes(video);
            Files.write(file.toPath(), video);
            // the host's media provider keeps videos in its one table
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, HostMediaStore.addImage(file, 0));
            // The data URI carries the id addImage returned; mode "upload" opens the preview for
            // uploading.
            Activity preview = host.start(new Intent(RuntimeEnvironment.getApplication(), QRsettingUploadVideoPreview.class)
                    .setData(uri).putExtra("mode", "upload"));
            preview.findViewById(R.id.idUpload).performClick();
            host.drive(1000);
            QRsettingUploadVideo upload = host.top(QRsettingUploadVideo.class);

            // no Google account on the device: it asks for one; a wrong password is refused
            Dialog login = ShadowDialog.getLatestDialog();
            ((EditText) login.findViewById(R.id.idLoginID)).setText("popo@example.com");
            ((EditText) login.findViewById(R.id.idLoginPW)).setText("guess");
            // A wrong password comes first; the wait ends when a message dialog with a text view
            // appears. The same login dialog is then reused for the retry.
            login.findViewById(R.id.idBtnLogin).performClick();
            host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.idText) != null, 10000);
            assertEquals(upload.getString(R.string.youtube_account_login_fail),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.idText)).getText().toString());
            ((EditText) login.findViewById(R.id.idLoginPW)).setText("secret");
            login.findViewById(R.id.idBtnLogin).performClick();
            // A successful sign-in closes the login dialog.
            host.until(() -> !login.isShowing(), 10000);

            ((EditText) upload.findViewById(R.id.title)).setText("Our trip");
            upload.findViewById(R.id.uploadV).performClick();
            // The preview finishes only after the upload, hence the long timeout.
            host.until(preview::isFinishing, 20000);
            YouTubeServer.Video uploaded = youtube.getVideos().get(0);
            assertEquals("popo@example.com", uploaded.user);
            assertEquals("Our trip", uploaded.title);
            assertArrayEquals(video, uploaded.data);
            // The returned url is the watch address built from the uploaded video's id.
            assertEquals("http://www.youtube.com/watch?v=" + uploaded.id, shadowOf(preview).getResultIntent().getStringExtra("url"));
        } finally {
            youtube.stop();
        }
    }

    @Test
    public void theGiftShopHandsPaymentToItsAppAndAGiftToPrintBack() {
        Activity shop = host.start(new Intent(RuntimeEnvironment.getApplication(), GiftiShowActivity.class));
        WebView web = (WebView) shop.findViewById(R.id.idWebView_giftishow);
        // Opening the shop loads this fixed start page.
        assertEquals("http://m.giftishow.com/main/Main.mhows?_fromSite=lgpopo", shadowOf(web).getLastLoadedUrl());

        // the shop's pages: a card payment goes to the payment app; a page address with "print" in it hands back
        // what follows its first 21 characters (the gift's address) and closes the shop
        WebViewClient pages = shadowOf(web).getWebViewClient();
        // Called directly as the WebView would for a link; the payment scheme starts an outside
        // activity that the Host rule records in host.external.
        pages.shouldOverrideUrlLoading(web, "ispmobile://TID=123");
        host.drive(500);
        assertEquals(Uri.parse("ispmobile://TID=123"), host.external.get(0).getData());
        String coupon = "http://m.giftishow.com/coupon/123";
        pages.shouldOverrideUrlLoading(web, "lgpocketphoto://print" + coupon);
        assertTrue(shop.isFinishing());
        assertEquals(coupon, shadowOf(shop).getResultIntent().getStringExtra("GiftiShowURL"));
    }
}
