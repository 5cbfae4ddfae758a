/*
 * Drives the viewer under Robolectric through the ways a photo comes in or goes out: choosing one
 * from an album in the gallery, taking one with a camera app, sharing the shown photo, and
 * receiving a shared image at IntroActivity. Each test first seeds the fake MediaStore with
 * photo(), which copies a resource image into a folder of external storage and registers it with a
 * date taken. The test then starts the app and waits until the document singleton reports its data
 * loaded. Through the Host rule a test starts activities, runs the looper for a given time, polls
 * a condition until a time limit, and reads the intents sent to other apps from its external list.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BucketItem;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;
import com.lge.media.lgpocketphoto.utill.CameraUtil;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Where the viewer's photos come from: the gallery, the camera, sharing out and in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourcesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Through this rule the tests move time on with drive, wait on a condition with until, find
     * the top activity with top, and read intents aimed at other apps from external.
     */
    @Rule
    public final Host mHost = new Host();

    @Before
    public void setUp() {
        // Storage, camera and location permissions are granted before any activity starts, so the
        // app's permission checks find them already held.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // commit writes the flag synchronously, so it is stored before the viewer starts and reads
        // its preferences.
        mApp.getSharedPreferences("pocketphoto", 0).edit().putBoolean("first_photo_view_run", true).commit();
        // The fake MediaStore must be installed before photo() calls addImage on it.
        HostMediaStore.install();
        // Binds the print service and the Bluetooth OPP service in the test host, so activities
        // that bind to them get a connection.
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
    }

    /** A photo of the test resources put in a folder (an album) of the phone and scanned; returns its MediaStore id. */
    private static long photo(String folder, String name, long dateTaken) throws Exception {
        // The folder is relative to external storage, and its last segment becomes the album name:
        // Pictures/Trip gives the album Trip.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING keeps the copy from failing if the target file is already there.
        Files.copy(new File("src/test/resources/photos/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // dateTaken sets the order: a larger value is newer and is shown first, so beach at 3000
        // comes before sunset at 2000.
        return HostMediaStore.addImage(file, dateTaken);
    }

    /** Another app installed on the phone that answers the intent filter. */
    private void install(ComponentName app, IntentFilter filter) {
        // Without CATEGORY_DEFAULT the package manager would not match an implicit startActivity
        // intent to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered before its filter is added to it.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private PocketPhotoActivity startViewer() {
        PocketPhotoActivity main = (PocketPhotoActivity) mHost.start(new Intent(mApp, PocketPhotoActivity.class));
        // Waits up to 5000 ms for the document to finish loading the MediaStore, because the pager
        // has no photos to show before then.
        mHost.until(() -> PocketPhotoDoc.getInstance().isOnLoadData(), 5000);
        return main;
    }

    /** The photo on the viewer's current page. */
    private static PhotoItem shown(PocketPhotoActivity viewer) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.id_content_view);
        // The pager's position indexes the document's current photo list, so this helper only
        // works once loading is done.
        return PocketPhotoDoc.getInstance().getCurrentPhotoItems().get(pager.getCurrentItem());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickFromAlbum() throws Exception {
        // With dates 3000, 2000 and 1000, beach is the newest, so the viewer opens on it.
        photo("DCIM/Camera", "beach.jpg", 3000);
        photo("DCIM/Camera", "sunset.jpg", 2000);
        long forest = photo("Pictures/Trip", "forest.jpg", 1000);
        PocketPhotoActivity viewer = startViewer();
        assertEquals("beach.jpg", shown(viewer).getName());

        // The first menu button opens the gallery.
        viewer.findViewById(R.id.id_menu_0).performClick();
        mHost.drive(1000);
        GalleryActivity gallery = mHost.top(GalleryActivity.class);
        ((TabLayout) gallery.findViewById(R.id.id_tab_layout)).getTabAt(1).select();
        mHost.drive(1000);
        AbsListView albums = (AbsListView) gallery.findViewById(R.id.id_list);
        assertEquals("Trip", ((BucketItem) albums.getItemAtPosition(1)).getName());
        albums.performItemClick(null, 1, 1);
        mHost.drive(1000);
        GalleryBucketActivity album = mHost.top(GalleryBucketActivity.class);
        // The title joins the album name with its photo count in brackets.
        assertEquals("Trip (1)", text(album, R.id.id_title));
        ((AbsListView) album.findViewById(R.id.id_grid)).performItemClick(null, 0, 0);
        mHost.drive(1000);

        // Picking a photo brings a viewer back to the top of the stack, so the reference is
        // fetched again.
        viewer = mHost.top(PocketPhotoActivity.class);
        assertEquals(forest, (long) shown(viewer).getId());
        // The location shows the album name, and the count reads position/total: here 1/1, for the
        // single photo in Trip.
        assertEquals("Trip 1/1", text(viewer, R.id.id_photo_loc) + " " + text(viewer, R.id.id_photo_count));
    }

    @Test
    public void takePhoto() throws Exception {
        photo("DCIM/Camera", "beach.jpg", 3000);
        photo("Screenshots", "sunset.jpg", 2000); // its path sorts after the new photo's
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        PocketPhotoActivity viewer = startViewer();

        // no camera app: the viewer says so
        viewer.findViewById(R.id.id_move_camera).performClick();
        mHost.drive(500);
        // The toast is the only sign of the missing camera app.
        assertEquals("camera module load failed", ShadowToast.getTextOfLatestToast());
        // No intent went out to another app.
        assertTrue(mHost.external.isEmpty());

        // Once an activity answers ACTION_IMAGE_CAPTURE, the same click reaches it as an explicit
        // component.
        install(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        viewer.findViewById(R.id.id_move_camera).performClick();
        mHost.drive(500);
        Intent capture = mHost.external.get(0);
        assertEquals(camera, capture.getComponent());
        // The camera app can write through the FileProvider uri only because the intent carries
        // the write grant.
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(CameraUtil.AUTHORITY, output.getAuthority());
        // The "value" extra holds the path of the file made for the shot, inside a PocketPhoto
        // folder under external storage.
        File shot = new File(capture.getStringExtra("value"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PocketPhoto"), shot.getParentFile());

        // the camera app saves its JPEG through the uri and answers OK
        try (OutputStream out = mApp.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(new File("src/test/resources/photos/forest.jpg").toPath()));
        }
        // Hands RESULT_OK back to the viewer as a camera app would; the viewer then moves to the
        // new file, which until() polls for.
        mHost.finishExternal(capture, Activity.RESULT_OK, null);
        mHost.until(() -> shown(viewer).getPath().equals(shot.getPath()), 5000);
        // The new photo makes its own PocketPhoto album of one.
        assertEquals("PocketPhoto 1/1", text(viewer, R.id.id_photo_loc) + " " + text(viewer, R.id.id_photo_count));
    }

    @Test
    public void share() throws Exception {
        photo("DCIM/Camera", "beach.jpg", 3000);
        // Sunset, dated 4000, is newer than beach at 3000, so the viewer opens on it.
        long sunset = photo("DCIM/Camera", "sunset.jpg", 4000);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        install(mail, send);
        PocketPhotoActivity viewer = startViewer();
        assertEquals(sunset, (long) shown(viewer).getId());

        viewer.findViewById(R.id.id_menu_1).performClick();
        mHost.drive(500);
        Intent chooser = mHost.external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the app's own IntroActivity also takes images: it is left out of the list
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // An empty EXTRA_INITIAL_INTENTS array means the chooser adds no entries beside the
        // target.
        assertEquals(0, ((Parcelable[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)).length);
        assertEquals(mail, target.getComponent());
        // The stream is the MediaStore content uri of the shown photo's id, not a file path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sunset),
                target.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void receiveShared() throws Exception {
        photo("DCIM/Camera", "beach.jpg", 3000);
        long forest = photo("Pictures/Trip", "forest.jpg", 1000);
        // The intent names IntroActivity directly, as the system does once this app is picked to
        // receive a JPEG.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setClass(mApp, IntroActivity.class)
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, forest));
        mHost.start(send);
        // IntroActivity hands over to the viewer, and the 8000 ms limit covers both that start and
        // the data load.
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity && PocketPhotoDoc.getInstance().isOnLoadData(), 8000);
        mHost.drive(500);
        // The viewer opens on the shared forest photo even though beach is newer.
        assertEquals(forest, (long) shown(mHost.top(PocketPhotoActivity.class)).getId());
    }

    @Test
    public void albumsAreFoldersSortedByNameWithNewestPhotoFirst() throws Exception {
        long beach = photo("DCIM/Camera", "beach.jpg", 1000);
        long sunset = photo("DCIM/Camera", "sunset.jpg", 3000);
        long forest = photo("Pictures/Trip", "forest.jpg", 2000);
        // A second beach.jpg in another folder is a separate MediaStore entry with its own id.
        long shot = photo("Pictures/Screenshots", "beach.jpg", 500);
        startViewer();
        PocketPhotoDoc doc = PocketPhotoDoc.getInstance();
        StringBuilder albums = new StringBuilder();
        for (BucketItem album : doc.getBucketList()) {
            albums.append(album.getName()).append(' ').append(album.getSize()).append(' ').append(album.getPreviewId()).append(';');
        }
        // Albums sort by name, and each shows its photo count and its newest photo as preview:
        // Camera holds beach (1000) and sunset (3000), so its preview is sunset.
        assertEquals("Camera 2 " + sunset + ";Screenshots 1 " + shot + ";Trip 1 " + forest + ";", albums.toString());
        // Within an album, photos run newest first.
        assertEquals(List.of(sunset, beach), ids(doc.getBucketPhotoItems(doc.getBucketList().get(0).getId())));
        // The full list ignores albums and orders by date taken alone: 3000, 2000, 1000, 500.
        assertEquals(List.of(sunset, forest, beach, shot), ids(doc.getAllPhotoItems()));
    }

    private static List<Long> ids(List<PhotoItem> photos) {
        // Keeps the list's order, so the assertions check order as well as membership.
        return photos.stream().map(PhotoItem::getId).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void sharedUriWithoutMediaStorePath() throws Exception {
        long beach = photo("DCIM/Camera", "beach.jpg", 3000);
        Uri known = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach);
        // No photo was added under id 99, so a query for it finds no row.
        Uri unknown = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99);
        // A FileProvider uri for a fresh image file; getPathFromURI returns null for it, as it
        // does for the unknown id.
        Uri noDataColumn = FileProvider.getUriForFile(mApp, CameraUtil.AUTHORITY, Utils.createImageFile(Utils.getPocketPhotoLicenseFile()));
        // A MediaStore uri resolves to the path the photo was copied to.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg").getPath(), Utils.getPathFromURI(mApp, known));
        assertNull(Utils.getPathFromURI(mApp, unknown));
        assertNull(Utils.getPathFromURI(mApp, noDataColumn));

        // the app still opens, on the newest photo
        mHost.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setClass(mApp, IntroActivity.class)
                .putExtra(Intent.EXTRA_STREAM, unknown));
        // Even when the shared uri resolves to no path, the app still reaches the viewer and shows
        // the newest photo.
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity && PocketPhotoDoc.getInstance().isOnLoadData(), 8000);
        assertEquals(beach, (long) shown(mHost.top(PocketPhotoActivity.class)).getId());
    }
}
