/*
 * Follows the collage path of the template editor. The editor's division button opens
 * CollageViewActivity on a copy of the photo, which is then recreated as on a turn of the phone.
 * The right cell's photo is then replaced through the gallery picker, and completing saves a
 * two-cell image back into the editor. Native graphics mode gives the bitmaps real pixels, so the
 * test can sample colours on each side of the cell edge.
 */
package com.lge.media.lgpocketphoto.edit.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;

import com.lge.media.lgpocketphoto.AlbumActivityTest;
import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.HostMediaStore;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.ImageItem;
import com.lge.media.lgpocketphoto.view.CalendarViewActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void theCollageIsSavedWithItsPhotosInTheirCells() throws Exception {
        // openEditor leaves the template editor on top, ready for its division button.
        DetailViewActivity editor = TemplateEditorTest.openEditor(host);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The forest photo goes into DCIM/Camera, the album the picker reads.
        AlbumActivityTest.addPhoto(camera, "forest.jpg");
        editor.findViewById(R.id.photoDivisionButton).performClick();
        host.drive(1000);
        // a turn of the phone makes the screen again from the same photo
        host.recreate();
        Activity collage = host.top(CollageViewActivity.class);
        // The image_data extra names the file the collage works on; it is kept so the test can
        // check that completing deletes it.
        File source = new File(collage.getIntent().getStringExtra("image_data"));

        // two cells side by side; the right one's change button picks the forest photo from the camera album
        collage.findViewById(R.id.d_b_3).performClick();
        host.drive(1000);
        collage.findViewById(R.id.idLineImage).findViewWithTag(1).performClick();
        host.drive(1000);
        GridView photos = (GridView) host.top(CalendarViewActivity.class).findViewById(R.id.idGrid);
        // The test does not fix the grid's order, so it picks whichever of the first two items is
        // the forest photo.
        int pick = ((ImageItem) photos.getAdapter().getItem(0)).getPath().endsWith("forest.jpg") ? 0 : 1;
        photos.performItemClick(null, pick, pick);
        host.drive(1000);

        collage.findViewById(R.id.idComplete).performClick();
        // The OK of the confirm dialog starts the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.idOK).performClick();
        // Polls up to 10000 ms for the save to finish and the editor to return to the top.
        host.until(() -> host.top() == editor, 10000);
        host.drive(1000);
        // The copy the collage was made from is deleted after saving.
        assertFalse(source.exists());

        // the saved collage comes back to the template editor: the card's sea fills the left cell, the
        // forest the right one, split where the cells meet
        assertEquals("d3", editor.mData.mDivisionName);
        Bitmap saved = editor.mData.mImage;
        // edge is the x where the two cells meet.
        int edge = editor.getResources().getDimensionPixelSize(R.dimen.division_d3_point_0);
        assertEquals(editor.getResources().getDimensionPixelSize(R.dimen.division_point_f_w), saved.getWidth());
        // Samples 20 px in from the top and the bottom, and 3 px in from the outer borders and
        // from each side of the edge.
        for (int y : new int[] {20, saved.getHeight() - 20}) {
            for (int x : new int[] {3, edge - 3}) {
                int sea = saved.getPixel(x, y);
                // A sea pixel is strongly blue with little green.
                assertTrue("sea at " + x + "," + y, Color.blue(sea) > 180 && Color.green(sea) < 150);
            }
            for (int x : new int[] {edge + 3, saved.getWidth() - 3}) {
                int forest = saved.getPixel(x, y);
                // A forest pixel is fairly green with little blue.
                assertTrue("forest at " + x + "," + y, Color.green(forest) > 100 && Color.blue(forest) < 100);
            }
        }
    }
}
