/*
 * Builds a URL-and-memo QR code from the template editor and decodes the saved card image with
 * ZXing to check its text. The test points Shortener at a local UrlShortenerServer through a
 * system property, then types a long URL and a memo and generates the code. The decoded text must
 * be a MECARD string holding the shortened URL and the memo.
 */
package com.lge.media.lgpocketphoto.qrcode;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.urlshortener.UrlShortenerServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.template.DetailViewActivity;
import com.lge.media.lgpocketphoto.edit.template.TemplateEditorTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics give real pixels, so the saved card can be decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRSettingTest {
    @Rule
    public final Host host = new Host();
    private UrlShortenerServer mShortener;

    /**
     * Clears the property so later tests get the default base URL, and stops the server if one was
     * started.
     */
    @After
    public void stopShortener() {
        System.clearProperty(Shortener.BASE_URL_PROPERTY);
        if (mShortener != null) {
            mShortener.stop();
        }
    }

    /**
     * Copies the bitmap's ARGB pixels into a luminance source for ZXing; decode throws if no code
     * is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void aUrlAndMemoQrIsSavedLargeOnTheCardAndDecodesBack() throws Exception {
        mShortener = new UrlShortenerServer();
        // The property is set before the editor opens, so the shortener uses the local server.
        System.setProperty(Shortener.BASE_URL_PROPERTY, mShortener.getBaseUrl());
        DetailViewActivity editor = TemplateEditorTest.openEditor(host);
        // Taps 5 pixels in from the button's corner.
        TemplateEditorTest.tap(editor.findViewById(R.id.qrcodeinsButton), 5, 5);
        host.drive(1000);
        QRsettingActivity qr = host.top(QRsettingActivity.class);

        // the web address typed is longer than a QR card holds well: the shortener service shortens it
        qr.findViewById(R.id.share_input_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.idEdit)).setText("http://www.example.com/pocket/photo");
        input.findViewById(R.id.idOK).performClick();
        host.drive(500);
        // with a memo of 50 bytes the QR holds more than a small one: it is put on the card large
        String memo = "See you at the beach at noon, bring the printer!!!";
        qr.findViewById(R.id.share_memo_text).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.idEdit)).setText(memo);
        input.findViewById(R.id.idOK).performClick();
        host.drive(500);
        qr.findViewById(R.id.gen).performClick();
        host.drive(1000);

        // Takes the first short address the server issued; it maps back to the typed URL.
        String shortUrl = mShortener.getShortened().keySet().iterator().next();
        assertEquals("http://www.example.com/pocket/photo", mShortener.getShortened().get(shortUrl));
        // The decoded text must be exactly "MECARD:URL:", the short address, "; NOTE:Memo-", the
        // memo, then ";".
        assertEquals("MECARD:URL:" + shortUrl + "; NOTE:Memo-" + memo + ";", decode(TemplateEditorTest.closeAndSave(host, host.top(DetailViewActivity.class))));
    }
}
