/*
 * Exercises the photo editor's filter, contrast, template rotation, reset, quick print and compare
 * press through EditorFixture. The fixture provides a 300x400 photo whose red rises from 0 at the
 * left to 255 at the right, with green 128 and blue 200. Each test opens the editor from the main
 * screen and taps through its menus. It then reads pixels of the saved, shown or printed bitmap,
 * with small tolerances for JPEG loss.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The editor: filter and correction, rotate, reset, saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    @Rule
    public final Host mHost = new Host();
    EditorFixture mPhone;
    /**
     * Set once when the class loads, so every photo added in these tests shares one date.
     */
    static final long NOW = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        mPhone = new EditorFixture(mHost);
        mPhone.addPhoto("photo.jpg", null, NOW);
    }

    /**
     * Red near the right edge minus red near the left edge on row y. On the unedited 300-px ramp
     * this is 251 - 3 = 248.
     */
    private static int spread(Bitmap bitmap, int y) {
        return Color.red(bitmap.getPixel(bitmap.getWidth() - 5, y)) - Color.red(bitmap.getPixel(4, y));
    }

    private static boolean isGray(int color) {
        // A pixel counts as gray when its red, green and blue lie within 4 of each other.
        return Math.abs(Color.red(color) - Color.green(color)) <= 4 && Math.abs(Color.green(color) - Color.blue(color)) <= 4;
    }

    @Test
    public void blackAndWhiteWithMoreContrastIsSavedGrayWithAWiderRange() {
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_filter);
        mPhone.clickItem(edit, 4); // B&W: contrast 1.09 then gray
        mPhone.click(edit, R.id.id_correct);
        ((SeekBar) edit.findViewById(R.id.id_contrast)).setProgress(15);
        // Gives the editor time to apply the filter and the contrast before saving.
        mPhone.run(1500);

        Bitmap saved = mPhone.save(edit);
        int y = saved.getHeight() / 2;
        // Samples every 16th pixel of the middle row, keeping 4 px from each side.
        for (int x = 4; x < saved.getWidth() - 4; x += 16) {
            assertTrue(Integer.toHexString(saved.getPixel(x, y)), isGray(saved.getPixel(x, y)));
        }
        // B&W alone turns the red ramp into grays 106..161; contrast 1.4 spreads them to about 98..174
        assertTrue("spread " + spread(saved, y), spread(saved, y) > 68);
    }

    @Test
    public void rotatingTheTemplateSwapsWidthAndHeightOfTheSavedPhoto() {
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_frame);
        mPhone.click(edit, R.id.id_frame_btn_2);
        mPhone.click(edit, R.id.id_rotate_template);

        Bitmap saved = mPhone.save(edit);
        // The source photo is 300x400, taller than wide; after rotating the template, the saved
        // photo must be wider than tall.
        assertTrue(saved.getWidth() + "x" + saved.getHeight(), saved.getWidth() > saved.getHeight());
    }

    @Test
    public void resetShowsTheOriginalAndLeavesNothingToSave() {
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_filter);
        mPhone.clickItem(edit, 4);
        mPhone.click(edit, R.id.id_home); // closes the filter sheet
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.id_image)).getDrawable()).getBitmap();
        // The ramp's last column is pure red before filtering, so gray there shows the filter is
        // on screen.
        assertTrue(isGray(shown.getPixel(shown.getWidth() - 1, 100)));

        // After reset the same pixel is back to red 255 and green 128, within 6 for JPEG loss.
        mPhone.click(edit, R.id.id_menu_0);
        shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.id_image)).getDrawable()).getBitmap();
        assertEquals(255, Color.red(shown.getPixel(shown.getWidth() - 1, 100)), 6);
        assertEquals(128, Color.green(shown.getPixel(shown.getWidth() - 1, 100)), 6);

        // With no edits left, home finishes at once with RESULT_CANCELED instead of opening the
        // save dialog.
        mPhone.click(edit, R.id.id_home);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void quickPrintSendsTheEditedPhotoToThePrinter() {
        com.lge.pocketphoto.printer.PocketPhotoPrinter printer =
                com.lge.media.lgpocketphoto.testing.PrinterHost.addPrinter("LG PD239", "00:11:22:33:44:55");
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_filter);
        mPhone.clickItem(edit, 4);
        mPhone.click(edit, R.id.id_quick_print);
        // Quick print brings PrintActivity on top, and its output button sends the job.
        mHost.until(() -> mHost.top() instanceof PrintActivity, 10000);
        mPhone.click(mHost.top(), R.id.id_output);
        mHost.until(() -> !printer.getJobs().isEmpty(), 10000);

        byte[] jpeg = printer.getJobs().get(0).jpeg;
        Bitmap printed = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A gray pixel where the unedited photo is red shows the filtered photo reached the
        // printer.
        assertTrue(isGray(printed.getPixel(printed.getWidth() - 5, printed.getHeight() / 2)));
        mHost.until(edit::isFinishing, 10000); // printed: the editor hands the photo back
        // The editor's result extra "value" names the saved photo file.
        assertTrue(new java.io.File(shadowOf(edit).getResultIntent().getStringExtra("value")).isFile());
    }

    @Test
    public void holdingCompareShowsTheOriginalUntilReleased() {
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_filter);
        mPhone.clickItem(edit, 4);
        android.view.View compare = edit.findViewById(R.id.id_func_0);
        android.view.ViewGroup original = edit.findViewById(R.id.id_original_layer);
        long t = android.os.SystemClock.uptimeMillis();
        // Only the press is sent, so the compare button stays held while the looper runs.
        compare.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        mPhone.run(300);
        Bitmap shown = ((BitmapDrawable) ((ImageView) original.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(255, Color.red(shown.getPixel(shown.getWidth() - 1, 100)), 6); // the colours of the original

        compare.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        mPhone.run(300);
        // Releasing empties the original layer again.
        assertEquals(0, original.getChildCount());
    }
}
