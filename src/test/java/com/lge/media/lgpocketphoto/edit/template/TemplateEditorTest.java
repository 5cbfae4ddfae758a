package com.lge.media.lgpocketphoto.edit.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lge.media.lgpocketphoto.AlbumActivityTest;
import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.HostMediaStore;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;
import com.lge.media.lgpocketphoto.view.MemoFrameView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest {
    @Rule
    public final Host host = new Host();

    /**
     * A down and an up at the same point 50 ms apart, in the view's own coordinates.
     */
    public static void tap(android.view.View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The camera album holds a landscape photo; the old photo view's edit button opens it on a card. */
    public static DetailViewActivity openEditor(Host host) throws Exception {
        // Runs first, before the store is installed and the photo added.
        AlbumActivityTest.lowerCaseStorage();
        HostMediaStore.install();
        AlbumActivityTest.addPhoto(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "beach.jpg");
        // Index 0 opens the first photo; beach.jpg is the only one added here.
        host.start(new Intent(RuntimeEnvironment.getApplication(), FrameViewActivity.class).putExtra("index", 0));
        host.top().findViewById(R.id.idEdit).performClick();
        host.drive(1000);
        return host.top(DetailViewActivity.class);
    }

    /** Where the app's saved card goes (next to the photo's name, in the app folder). */
    public static File savedCard() {
        // The checks depend on the app giving the first saved copy of beach.jpg this name in the
        // app folder.
        return new File(Environment.getExternalStorageDirectory(), "PocketPhoto/beach_copy_(1).jpg");
    }

    /** Closes the editor, agreeing to save the changed card; returns the JPEG written. */
    public static Bitmap closeAndSave(Host host, DetailViewActivity editor) {
        editor.findViewById(R.id.idClose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.idOK).performClick();
        // The file appearing is the sign that saving ran; 500 ms more pass before it is decoded.
        host.until(savedCard()::exists, 10000);
        host.drive(500);
        // decodeFile returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(savedCard().getPath());
    }

    @Test
    public void aCardWithThePhotoAndAMemoIsSavedAsAJpeg() throws Exception {
        DetailViewActivity editor = openEditor(host);

        // the memo sits at its place on the card until written: a tap opens the memo input
        MemoFrameView memo = (MemoFrameView) editor.findViewById(R.id.idMemoTextView);
        // The same margin is used for x and y; 4 pixels inside it lands on the memo's place.
        int place = editor.getResources().getDimensionPixelSize(R.dimen.template_vertical_view_text_layer_left_margin);
        tap(memo, place + 4, place + 4);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.idMemoText)).setText("HELLO POCKET PHOTO");
        input.findViewById(R.id.idOK).performClick();
        host.drive(500);

        // a landscape photo makes a landscape card at print size: the photo with the memo written over it
        Bitmap card = closeAndSave(host, editor);
        // 940×626 is landscape, about 3:2 (940 / 626 ≈ 1.50).
        assertEquals(940, card.getWidth());
        assertEquals(626, card.getHeight());
        // (200, 500) is in the photo, below the rows searched for memo text.
        int sea = card.getPixel(200, 500);
        assertTrue("photo drawn", Color.blue(sea) > 180 && Color.red(sea) < 100);
        // Memo text counts as dark pixels, red+green+blue under 120 of 765, in the top 150 rows;
        // more than 500 of the 141,000 there (940×150) are needed.
        int dark = 0;
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < card.getWidth(); x++) {
                int c = card.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 120) {
                    dark++;
                }
            }
        }
        assertTrue("memo text drawn", dark > 500);
    }
}
