/*
 * Checks that stickers, typed text, brush strokes, frames and letter messages made in the editor
 * appear on the saved photo. setUp adds a uniform gray (180) photo and opens the editor, so every
 * test begins inside it. Helpers add a red sticker or a text through the Adorn menu, and tap the
 * icons on the corners of the selected sticker. Results are judged by counting pixels of one
 * colour class in regions of the saved bitmap. The gray photo itself passes none of the red, blue
 * or dark tests.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lge.media.lgpocketphoto.custom.sticker.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The editor's decorations: stickers, text, brush, frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditDecorationTest {
    /**
     * The photo's single colour, which isPhoto accepts within 12 per channel.
     */
    private static final int GRAY = Color.rgb(180, 180, 180);
    @Rule
    public final Host mHost = new Host();
    EditorFixture mPhone;
    EditActivity mEdit;

    @Before
    public void setUp() throws Exception {
        mPhone = new EditorFixture(mHost);
        mPhone.addPhoto("photo.jpg", GRAY, System.currentTimeMillis());
        mEdit = mPhone.open();
    }

    /** Adorn > Sticker > first category > its first sticker (red art). */
    private StickerView addRedSticker() {
        mPhone.click(mEdit, R.id.id_adorn);
        mPhone.click(mEdit, R.id.id_deco_btn_0);
        mPhone.click(mEdit, R.id.id_tab_1);
        RecyclerView pager = mEdit.findViewById(R.id.id_menu_pager);
        // The pager's first item holds the sticker tiles; tapping id_photo_0 adds that sticker to
        // the layer as the selected one.
        mPhone.tap(pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_photo_0), 0.5f, 0.5f);
        // Returns the layer, not the sticker; tests reach the sticker through getCurrentSticker.
        return mEdit.findViewById(R.id.id_sticker_layer);
    }

    /** Adorn > Text, typed in the text screen. */
    private void addText(String text) {
        mPhone.click(mEdit, R.id.id_adorn);
        mPhone.click(mEdit, R.id.id_deco_btn_1);
        InputTextActivity input = mHost.top(InputTextActivity.class);
        ((EditText) input.findViewById(R.id.id_input)).setText(text);
        // OK on the text screen hands the text back to the editor, where it becomes the sticker
        // layer's selected sticker.
        mPhone.click(input, R.id.id_menu_0);
        mPhone.run(1500);
    }

    /** Taps the icon on a corner (0 left top, 1 right top, 2 left bottom, 3 right bottom) of the selected sticker. */
    private void tapIcon(StickerView layer, int corner) {
        // getMappedBoundPoints gives four x,y pairs in screen position, so corner 1 reads indices
        // 2 and 3.
        float[] corners = layer.getCurrentSticker().getMappedBoundPoints();
        mPhone.touch(layer, corners[corner * 2], corners[corner * 2 + 1]);
    }

    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 80 && Color.blue(color) < 80;
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 40 && Color.green(color) < 40;
    }

    private static boolean isPhoto(int color) {
        return Math.abs(Color.red(color) - 180) < 12 && Math.abs(Color.green(color) - 180) < 12;
    }

    /**
     * Counts the pixels in the half-open box [left,right) x [top,bottom) that pass the test.
     */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, java.util.function.IntPredicate test) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (test.test(bitmap.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    @Test
    public void movedStickerAndTypedTextAreOnTheSavedPhotoAtTheirPlaces() {
        StickerView layer = addRedSticker();
        float[] c = {layer.getWidth() / 2f, layer.getHeight() / 2f};
        // Drags from the centre through (-30,-50) to (-60,-100), moving the selected sticker up
        // and to the left.
        mPhone.touch(layer, c[0], c[1], c[0] - 30, c[1] - 50, c[0] - 60, c[1] - 100); // up and left

        addText("HELLO");

        Bitmap saved = mPhone.save(mEdit);
        int w = saved.getWidth();
        int h = saved.getHeight();
        // More than 100 red pixels in the top-left quarter and none in the bottom-right show the
        // sticker moved away from the centre.
        assertTrue(count(saved, 0, 0, w / 2, h / 2, EditDecorationTest::isRed) > 100); // the sticker, moved up left
        assertEquals(0, count(saved, w / 2, h / 2, w, h, EditDecorationTest::isRed));
        // Red below 60 marks the dark text; the photo's red of 180 does not pass.
        assertTrue(count(saved, w / 4, h / 2 - h / 8, w * 3 / 4, h / 2 + h / 8, color -> Color.red(color) < 60) > 20); // black text
    }

    @Test
    public void brushStrokeIsSavedAndTheEraserTakesBackWhatWasDrawnBefore() {
        mPhone.click(mEdit, R.id.id_adorn);
        mPhone.click(mEdit, R.id.id_deco_btn_2);
        View canvas = mEdit.findViewById(R.id.id_brush_layer);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Both strokes are horizontal, at 30% and 70% of the height, so each lies wholly in one
        // half.
        mPhone.touch(canvas, w * 0.3f, h * 0.3f, w * 0.5f, h * 0.3f, w * 0.7f, h * 0.3f); // upper stroke
        mPhone.click(mEdit, R.id.id_func_1); // eraser: clears the strokes not yet kept
        mPhone.touch(canvas, w * 0.3f, h * 0.7f, w * 0.5f, h * 0.7f, w * 0.7f, h * 0.7f); // lower stroke

        Bitmap saved = mPhone.save(mEdit);
        int sw = saved.getWidth();
        int sh = saved.getHeight();
        assertTrue(count(saved, 0, sh / 2, sw, sh, EditDecorationTest::isRed) > 200); // the brush's first colour, F52F36
        // No red in the top half shows the eraser removed the first stroke.
        assertEquals(0, count(saved, 0, 0, sw, sh / 2, EditDecorationTest::isRed));
    }

    @Test
    public void frameArtIsOverThePhotoAndADeletedStickerIsGone() {
        StickerView layer = addRedSticker();
        mPhone.click(mEdit, R.id.id_frame);
        mPhone.click(mEdit, R.id.id_frame_btn_0);
        mPhone.clickItem(mEdit, 1);
        mPhone.click(mEdit, R.id.id_home); // closes the frame strip

        // Corner 1 is the delete icon; the sticker is still selected after the frame strip closes.
        tapIcon(layer, 1); // delete

        Bitmap saved = mPhone.save(mEdit);
        int w = saved.getWidth();
        int h = saved.getHeight();
        // Blue at the left edge and near the bottom edge is the frame's border, while the centre
        // keeps the photo.
        assertTrue(isBlue(saved.getPixel(3, h / 2))); // the frame's border
        assertTrue(isBlue(saved.getPixel(w / 2, h - 4)));
        assertTrue(isPhoto(saved.getPixel(w / 2, h / 2)));
        assertEquals(0, count(saved, 0, 0, w, h, EditDecorationTest::isRed));
    }

    @Test
    public void stickerMadeHalfTransparentShowsThePhotoThrough() {
        StickerView layer = addRedSticker();
        tapIcon(layer, 2); // opacity
        ((android.widget.SeekBar) mEdit.findViewById(R.id.id_alpha)).setProgress(128); // alpha 127

        Bitmap saved = mPhone.save(mEdit);
        int color = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // At alpha 127 the red is 255 x 127/255 + 180 x 128/255 = 217 and the green 180 x 128/255
        // = 90, each within 10.
        assertEquals((255 * 127 + 180 * 128) / 255, Color.red(color), 10); // red over the gray photo
        assertEquals(180 * 128 / 255, Color.green(color), 10);
    }

    @Test
    public void textColourChosenInTheTextMenuIsSaved() {
        addText("HELLO");
        StickerView layer = mEdit.findViewById(R.id.id_sticker_layer);
        // On a text sticker, corner 2 opens the text style menu instead of opacity.
        tapIcon(layer, 2); // text style
        mPhone.click(mEdit, R.id.id_func_1); // colour tab
        mPhone.tap(((android.view.ViewGroup) mEdit.findViewById(R.id.id_color_list)).getChildAt(5), 0.5f, 0.5f); // blue, 002EB1

        Bitmap saved = mPhone.save(mEdit);
        int w = saved.getWidth();
        int h = saved.getHeight();
        assertTrue(count(saved, w / 4, h / 2 - h / 8, w * 3 / 4, h / 2 + h / 8,
                color -> Color.blue(color) > 140 && Color.red(color) < 60) > 20);
        // No pixel with both red and blue below 40 remains, so none of the text stayed black.
        assertEquals(0, count(saved, 0, 0, w, h, color -> Color.red(color) < 40 && Color.blue(color) < 40)); // no black left
    }

    @Test
    public void letterFrameBringsAMessageToFillInAndTheTypedMessageTakesItsPlace() {
        mPhone.click(mEdit, R.id.id_adorn);
        mPhone.click(mEdit, R.id.id_deco_btn_3);
        mPhone.clickItem(mEdit, 1);
        mPhone.click(mEdit, R.id.id_home); // closing the letters leaves the message to fill in
        StickerView layer = mEdit.findViewById(R.id.id_sticker_layer);
        com.lge.media.lgpocketphoto.custom.sticker.TextSticker message =
                (com.lge.media.lgpocketphoto.custom.sticker.TextSticker) layer.getCurrentSticker();
        // The letter adds a TextSticker flagged as a letter message and leaves it selected.
        assertTrue(message.isLetterMsg());
        // The centre is recorded so that replacing the text can be checked not to move it.
        android.graphics.PointF place = message.getMappedCenterPoint();

        tapIcon(layer, 0); // edit the text
        InputTextActivity input = mHost.top(InputTextActivity.class);
        // The text screen opens showing the message hint rather than the letter's text.
        assertEquals(mEdit.getString(R.string.input_msg_hint), ((EditText) input.findViewById(R.id.id_input)).getHint().toString());
        ((EditText) input.findViewById(R.id.id_input)).setText("DEAR");
        mPhone.click(input, R.id.id_menu_0);
        mPhone.run(1500);

        assertEquals("DEAR", message.getText());
        // The new text keeps the sticker's centre within 1 px.
        assertEquals(place.x, message.getMappedCenterPoint().x, 1);
        assertEquals(place.y, message.getMappedCenterPoint().y, 1);
        Bitmap saved = mPhone.save(mEdit);
        assertTrue(count(saved, 0, 0, saved.getWidth(), saved.getHeight(), color -> Color.red(color) < 60) > 20); // black text
    }
}
