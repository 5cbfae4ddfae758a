/*
 * Runs the whole app under Robolectric with native graphics, as a program rather than a check. It
 * grants permissions, adds each JPEG or PNG of a folder to the host media store, registers a
 * printer and binds the app's two services. It then starts IntroActivity with either a launcher
 * intent or a share intent. A Host drives the app for about fifteen seconds of wall-clock time and
 * reports each screen through describe. Finally the top activity's decor view is drawn into a
 * bitmap and written as a PNG. describe reads the shared PocketPhotoDoc singleton, so what it
 * prints is whatever state the app has left there.
 */
package com.lge.media.lgpocketphoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not a test): plays Android's part only. The photos of the folder -Dstart.photos are in
 * the device's MediaStore, the user has granted the app's permissions, a stand-in printer "LG PD239" is bonded;
 * then the launcher starts IntroActivity (or, with -Dstart.share=FILE, another app shares that image with it).
 * Prints each screen reached and what it shows, and saves a PNG of the last one (-Dstart.png, default
 * target/start.png). Run: mvn -q test -Dtest=Start -Dstart.photos=DIR [-Dstart.share=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Granted before anything starts; StartTest shows that without these grants the start
        // stops at PermissionSetActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HostMediaStore.install();
        // Maps each absolute photo file to its media-store id, so a shared file that is already in
        // the folder reuses its id instead of being added a second time.
        java.util.Map<File, Long> ids = new java.util.HashMap<>();
        // listFiles returns null when the path is missing or is not a directory, and then no photo
        // is added.
        File[] photos = new File(System.getProperty("start.photos", "src/test/resources/photos")).listFiles();
        if (photos != null) {
            // listFiles gives no fixed order; sorting by path makes the insert order, and so the
            // ids, the same on every run.
            Arrays.sort(photos);
            for (File photo : photos) {
                // The whole name must match, in any letter case: "IMG.JPEG" and "a.png" are added,
                // "a.gif" and "a.jpg.bak" are not.
                if (photo.getName().matches("(?i).*\\.(jpe?g|png)")) {
                    ids.put(photo.getAbsoluteFile(), HostMediaStore.addImage(photo.getAbsoluteFile(), photo.lastModified()));
                }
            }
        }
        PrinterHost.addPrinter("LG PD239", "00:11:22:33:44:55");
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);

        Intent intent;
        // When sharing, a file outside the folder is added now, dated with the current time.
        String share = System.getProperty("start.share");
        if (share != null) {
            File shared = new File(share).getAbsoluteFile();
            long id = ids.containsKey(shared) ? ids.get(shared) : HostMediaStore.addImage(shared, System.currentTimeMillis());
            // The stream extra is the content URI for the id: id 7 becomes the external images URI
            // with "/7" appended. The type is image/jpeg even for a PNG.
            intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // setClass keeps the action and category but sends the intent straight to IntroActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), IntroActivity.class);

        Host host = new Host();
        host.onShown = Start::describe;
        host.start(intent);
        // The bound is wall-clock time, not app time, so the number of drive(1000) steps depends
        // on how long each step takes.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            host.drive(1000);
        }
        // Intents the app sent outside itself are collected by the host and only listed here.
        for (Intent other : host.external) {
            System.out.println("Started in another app: " + other);
        }
        Activity shown = host.top();
        System.out.print("Last ");
        describe(shown);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        View root = shown.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, and the quality argument 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen saved as " + png.getAbsolutePath());
    }

    /**
     * Prints one line per screen: the activity's class, the title when R.id.id_title is a
     * TextView, the number of photos in the doc, and the path of the selected photo, or "none"
     * when no item has the selected id.
     */
    private static void describe(Activity activity) {
        if (activity == null) {
            System.out.println("Screen: none (the app has finished)");
            return;
        }
        View title = activity.findViewById(R.id.id_title);
        PocketPhotoDoc doc = PocketPhotoDoc.getInstance();
        PhotoItem current = doc.getPhotoItems(doc.getSelectPhotoId());
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (title instanceof TextView ? ", title \"" + ((TextView) title).getText() + "\"" : "")
                + ", photos: " + doc.getAllPhotoItems().size()
                + ", current photo: " + (current == null ? "none" : current.getPath()));
    }
}
