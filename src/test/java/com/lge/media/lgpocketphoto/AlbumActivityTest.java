/*
 * Drives the album screen under Robolectric against temporary external storage and a media store
 * filled through HostMediaStore. What the grid shows is read back as "title:count" strings. Each
 * test points storage at a fresh directory, installs the media store, copies fixture photos in and
 * starts AlbumActivity, then waits through the Host rule for the expected albums before clicking.
 * One test creates an album through the add dialog. The other deletes an album whose name holds an
 * underscore and checks that a similarly named album keeps its photo in the media store.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.view.FrameViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    @Rule
    public final Host host = new Host();


    /**
     * The old album code lower-cases the storage path (as a phone's /sdcard is): the test storage gets a
     * lower-case path too.
     */
    public static void lowerCaseStorage() throws Exception {
        // A new temp directory is made on every call, so each test starts on empty storage of its
        // own.
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        // Removal waits for JVM exit, so the directories of all tests in a run stay on disk until
        // then.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteAll(sdcard)));
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles gives
     * null for a plain file, which ends the recursion. A failed delete is ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    public static File addPhoto(File dir, String name) throws Exception {
        dir.mkdirs();
        File photo = new File(dir, name);
        // The fixture file of the same name is read relative to the working directory. Files.copy
        // without REPLACE_EXISTING throws if the photo already exists, so each name can be added
        // only once per folder.
        Files.copy(new File("src/test/resources/photos/" + name).toPath(), photo.toPath());
        // The file's modification time is the date handed to the media store.
        HostMediaStore.addImage(photo, photo.lastModified());
        return photo;
    }

    /** The album names and photo counts the grid shows. */
    static List<String> albums(AlbumActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.idGrid);
        ListAdapter adapter = grid.getAdapter();
        List<String> shown = new ArrayList<>();
        // The null check lets polling call this before the grid has an adapter, when it returns an
        // empty list. Each row is built with no view to reuse; two photos in Trip give "Trip:2".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, grid);
            shown.add(((TextView) row.findViewById(R.id.idTitle)).getText() + ":" + ((TextView) row.findViewById(R.id.idCount)).getText());
        }
        return shown;
    }

    @Test
    public void listsTheAlbumsOfMediaStoreAndCreatesAnAlbum() throws Exception {
        lowerCaseStorage();
        HostMediaStore.install();
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        addPhoto(trip, "beach.jpg");
        addPhoto(trip, "forest.jpg");
        AlbumActivity album = (AlbumActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("back", FrameViewActivity.class));
        host.until(() -> albums(album).contains("Trip:2"), 5000);

        album.findViewById(R.id.idAlbum_Add).performClick();
        // The add button's dialog is the one most recently shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.idTitle)).setText("Friends");
        dialog.findViewById(R.id.idOK).performClick();
        host.until(() -> albums(album).contains("Friends:0"), 5000);
        assertTrue(new File(AlbumActivity.AlbumManager.getMyAlbumRootPath(), "Friends").isDirectory());
        // The new empty album comes first in the grid, ahead of Trip.
        assertEquals("Friends:0", albums(album).get(0));
    }

    @Test
    public void deletingAnAlbumKeepsTheAlbumsItsNameMatchesAsAPattern() throws Exception {
        lowerCaseStorage();
        HostMediaStore.install();
        File root = new File(Environment.getExternalStorageDirectory(), "com.lge.media.lgpocketphoto/lgpocketphoto.album");
        // In SQL LIKE an underscore matches any single character, so a pattern a_b also matches
        // axb; the test checks that deleting a_b spares axb.
        addPhoto(new File(root, "a_b"), "beach.jpg");
        File kept = addPhoto(new File(root, "axb"), "forest.jpg");
        AlbumActivity album = (AlbumActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("back", FrameViewActivity.class));
        host.until(() -> albums(album).contains("a_b:1") && albums(album).contains("axb:1"), 5000);

        GridView grid = (GridView) album.findViewById(R.id.idGrid);
        // The row is found by its index in albums(), which reads the adapter in the same order.
        grid.getAdapter().getView(albums(album).indexOf("a_b:1"), null, grid).performLongClick();
        album.findViewById(R.id.idDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.idOK).performClick();
        // Waits until the folder itself is gone.
        host.until(() -> !new File(root, "a_b").exists(), 5000);
        // An exact match on the file path; one row means the photo in axb is still in the media
        // store.
        try (Cursor photos = album.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[] {kept.getPath()}, null)) {
            assertEquals(1, photos.getCount());
        }
    }
}
