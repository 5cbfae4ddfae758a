package com.lge.media.lgpocketphoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone the editor tests run on: storage and a media store with photos in them, the main screen that
 * opens the editor, and the steps a user takes in the editor. Use it with the test's {@link Host} rule.
 */
public class EditorFixture {
    /**
     * Every screen the fixture starts, drives or checks goes through this host's stack and looper.
     */
    public final Host host;

    public EditorFixture(Host host) {
        this.host = host;
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the app's storage reads and writes are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the user has seen the coach marks and the notice
        app.getSharedPreferences("pocketphoto", 0).edit().putBoolean("first_photo_view_run", true)
                .putBoolean("first_edit_view_run", true).putInt("notice_version", 1).commit();
        // Total 1 << 20 = 1,048,576 blocks, of which 1 << 19 = 524,288 are free and available, so
        // the data directory reports half free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Installed before any photo is added, since addPhoto registers each file through it.
        HostMediaStore.install();
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
    }

    /** A 300x400 JPEG photo whose red rises from left to right (green 128, blue 200), or of one colour. */
    public long addPhoto(String name, Integer color, long dateTaken) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 400; y++) {
                // Red is x * 255 / 299: 0 at x = 0, 127 at x = 150 and 255 at x = 299.
                bitmap.setPixel(x, y, color != null ? color : Color.rgb(x * 255 / 299, 128, 200));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The returned id is the photo's row id in the media store.
        return HostMediaStore.addImage(file, dateTaken);
    }

    /** Starts the app on its main screen, which shows the newest photo, and taps Edit. */
    public EditActivity open() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), PocketPhotoActivity.class));
        // Needs at least one photo added beforehand; otherwise this fails after 5 s.
        host.until(() -> PocketPhotoDoc.getInstance().getSelectPhotoId() != 0, 5000);
        click(host.top(), R.id.id_move_edit);
        // Throws if the tap left any other activity on top.
        EditActivity edit = host.top(EditActivity.class);
        run(500);
        return edit;
    }

    /** Runs the main looper for ms of real time (the editor works after delays and off the main thread). */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // drive can return early once things are quiet, so it is called again until the full time
        // has passed.
        while (System.currentTimeMillis() < end) {
            host.drive(50);
        }
    }

    /** Taps a view; the editor's menu bar is looked in first (the frame art has the Frame button's id). */
    public void click(Activity activity, int id) {
        View menus = activity.findViewById(R.id.id_menus);
        View view = menus != null ? menus.findViewById(id) : null;
        // With no such view in the menu bar or the activity, tap gets null and throws.
        tap(view != null ? view : activity.findViewById(id), 0.5f, 0.5f);
    }

    /** A finger's tap at a place given as parts of the view's width and height. */
    public void tap(View view, float fx, float fy) {
        touch(view, view.getWidth() * fx, view.getHeight() * fy);
    }

    /** A finger put down on the view at the first x,y pair, moved through the others and lifted at the last. */
    public void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            // Times step 10 ms per array index. For six values, down is at t, the moves at t+20
            // and t+40, and up at t+60. Needs an even count of at least two.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        run(300);
        view.getRootView().requestLayout(); // the next frame (a real button's pressed look draws one; the placeholders have none)
        run(600);
    }

    /** Taps an item of the bottom sheet's strip. */
    public void clickItem(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.id_menu_hlist);
        // Scrolled first and given time to lay out, because a holder exists only for a bound
        // position; otherwise the lookup below is null.
        list.scrollToPosition(position);
        run(300);
        tap(list.findViewHolderForAdapterPosition(position).itemView, 0.5f, 0.5f);
        run(1000);
    }

    /** Leaves the editor with the home button and says save in its dialog; returns the saved photo. */
    public Bitmap save(EditActivity edit) {
        click(edit, R.id.id_home);
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            // A second tap is made only when the first one left no dialog showing.
            click(edit, R.id.id_home);
        }
        // button1 is the dialog's positive button.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1), 0.5f, 0.5f);
        host.until(edit::isFinishing, 10000);
        // Null when the file named in the result's value extra cannot be decoded.
        return BitmapFactory.decodeFile(shadowOf(edit).getResultIntent().getStringExtra("value"));
    }
}
