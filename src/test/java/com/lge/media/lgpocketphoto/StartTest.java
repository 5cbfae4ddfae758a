/*
 * Drives the app's start through the Host rule and checks the screen reached, the PocketPhotoDoc
 * singleton and any dialog shown. setUp writes two small JPEGs, a.jpg dated 1000 and b.jpg dated
 * 2000, registers them in the host media store and binds the services. Each test then chooses
 * which permissions to grant and which "pocketphoto" preferences to preset before launching.
 * Presetting first_photo_view_run to true skips the coach marks.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start: splash, permission gate, photos on the main screen, coach marks, notice, reconnect, crash restart. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Used both for the registered printer and for the saved latest_mac, so the reconnect finds
     * the same device.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private final Application mApp = RuntimeEnvironment.getApplication();
    @Rule
    public final Host mHost = new Host();

    @Before
    public void setUp() throws Exception {
        // Installed before addImage, which needs the host media store in place.
        HostMediaStore.install();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File file = new File(mApp.getExternalFilesDir(null), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            HostMediaStore.addImage(file, name.equals("a.jpg") ? 1000 : 2000);
        }
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
    }

    /**
     * Grants fine location, camera and both storage permissions; unlike Start, coarse location is
     * not granted.
     */
    private void grant() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * commit writes synchronously, so the value is already stored when the next launch reads it.
     */
    private void pref(String key, boolean value) {
        mApp.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(mApp, IntroActivity.class);
    }

    /**
     * Returns the top activity's fragment tagged "pp_dialog", or null when none is shown. The top
     * activity must be a FragmentActivity, or the cast throws.
     */
    private DialogFragment dialog() {
        return (DialogFragment) ((FragmentActivity) mHost.top()).getSupportFragmentManager().findFragmentByTag("pp_dialog");
    }

    @Test
    public void launchShowsThePhotosOfMediaStore() {
        grant();
        pref("first_photo_view_run", true);
        mHost.start(launcher());
        // Waits for the photos as well as the screen, because the two items may be loaded after
        // PocketPhotoActivity is already on top.
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity
                && PocketPhotoDoc.getInstance().getAllPhotoItems().size() == 2, 10000);
        mHost.drive(1000);
        TextView count = mHost.top().findViewById(R.id.id_photo_count);
        // Position 1 of 2 with b.jpg selected: b.jpg, the photo with the later date 2000, is
        // expected to come first.
        assertEquals("1/2", count.getText().toString());
        assertTrue(PocketPhotoDoc.getInstance().getPhotoItems(PocketPhotoDoc.getInstance().getSelectPhotoId())
                .getPath().endsWith("b.jpg"));
    }

    @Test
    public void withoutPermissionsTheStartStopsAtThePermissionScreen() {
        pref("first_photo_view_run", true);
        mHost.start(launcher());
        mHost.until(() -> mHost.top() instanceof PermissionSetActivity, 10000);
        mHost.drive(1000);
        // the system's request dialog is dismissed without an answer: Android hands back empty arrays
        PermissionSetActivity screen = mHost.top(PermissionSetActivity.class);
        // The button asks for the permissions; under Robolectric no answer comes back on its own.
        screen.findViewById(R.id.id_permission_btn).performClick();
        mHost.drive(500);
        // The result is delivered by hand with the request code actually used and empty arrays,
        // the same as a request dialog dismissed without an answer.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        mHost.drive(1000);
        assertTrue(mHost.top() instanceof PermissionSetActivity);
    }

    @Test
    public void coachMarksShowOnTheFirstRunOnly() {
        grant();
        // first_photo_view_run is not preset here, so the start counts as a first run.
        mHost.start(launcher());
        mHost.until(() -> mHost.top() instanceof CoachMarkActivity, 10000);
        mHost.top().findViewById(R.id.id_skip).performClick();
        // The close button belongs to a later coach-mark page, so the test waits until it exists
        // rather than clicking at once.
        mHost.until(() -> mHost.top().findViewById(R.id.id_close) != null, 5000);
        mHost.top().findViewById(R.id.id_close).performClick();
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 5000);
        // Closing the coach marks stored the first-run flag.
        assertTrue(PocketPhotoDoc.getInstance().getPreferencesPhotoViewFirstRun());

        mHost.top().finish();
        mHost.drive(1000);
        // The second launch must reach PocketPhotoActivity directly, and it is still on top after
        // two more seconds.
        mHost.start(launcher());
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 10000);
        mHost.drive(2000);
        assertTrue(mHost.top() instanceof PocketPhotoActivity);
    }

    @Test
    public void noticeIsShownUntilTheUserAsksNotToSeeItAgain() {
        grant();
        pref("first_photo_view_run", true);
        mHost.start(launcher());
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity && dialog() != null, 10000);
        // button2 is the negative button of an Android alert dialog.
        dialog().getDialog().findViewById(android.R.id.button2).performClick();
        mHost.drive(1000);
        assertNull(dialog());
        // Declining stored notice version 1, and the dialog is gone.
        assertEquals(1, PocketPhotoDoc.getInstance().getPreferencesNoticeVersion());
    }

    @Test
    public void theLastPrinterIsReconnectedAtStart() {
        grant();
        pref("first_photo_view_run", true);
        // This printer answers that it has no auto-save, and its name is the one under which
        // reconnect is expected.
        PrinterHost.addPrinter("PC389", MAC).setAutoSaveSupported(false); // an older firmware
        // notice_version is preset to 1, the value the notice test sees stored once the notice is
        // declined; the dialog awaited below is therefore the auto-save offer.
        mApp.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE).edit().putString("latest_mac", MAC).putInt("notice_version", 1).commit();
        mHost.start(launcher());
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 15000);
        DeviceModel device = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        assertNotNull(device);
        assertEquals(MAC, device.getAddress());
        // the new auto-save function is offered; this PC389 needs a firmware update for it
        mHost.until(() -> dialog() != null, 5000);
        // button1 is the positive button; accepting leads to the firmware-update dialog, which is
        // recognised by its "title" argument.
        dialog().getDialog().findViewById(android.R.id.button1).performClick();
        mHost.until(() -> dialog() != null && mApp.getString(R.string.dialog_fw_update_info_title)
                .equals(dialog().getArguments().getCharSequence("title")), 5000);
    }

    @Test
    public void aCrashRestartsThePhotoScreen() {
        grant();
        pref("first_photo_view_run", true);
        mHost.start(launcher());
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 10000);
        // Calls the default uncaught-exception handler directly, as a crash on this thread would,
        // without actually throwing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("test"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm's PendingIntent carries the intent that will restart the app; it must name
        // PocketPhotoActivity and carry crash=true.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PocketPhotoActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("crash", false));
    }
}
