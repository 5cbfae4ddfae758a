/*
 * Drives the app's print paths end to end under Robolectric. Each test puts a generated JPEG in
 * the host MediaStore, registers a simulated printer through PrinterHost and starts the main
 * activity. It then acts as a user would: it clicks views, shakes the accelerometer, delivers an
 * NFC intent or broadcasts a Bluetooth disconnect. The Host rule owns the running activities and
 * is advanced with drive for a fixed time or until for a condition, so each action is followed by
 * one of them before anything is asserted. Results are read from the printer's recorded jobs, the
 * topmost activity, the last dialog and the latest toast.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;
import com.lge.media.lgpocketphoto.utill.ImageInfo;
import com.lge.pocketphoto.printer.PocketPhotoPrinter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Printing from the screens: quick print, the device list, the print screen, shake and NFC print, disconnects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {
    /**
     * The same address is registered with PrinterHost, stored as the remembered printer and
     * written into the NFC tag, so every path in these tests leads to the one simulated printer.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * A fresh directory for each test; it holds the generated photos and the copy of the bytes a
     * job sent.
     */
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * Runs and steps the app's activities; tests call start, drive and until on it and read top
     * for the foreground activity.
     */
    @Rule
    public final Host mHost = new Host();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Created once per test instance and added to the sensor manager in setUp; shake sends its
     * events for this same object, so listeners the app registered on the accelerometer receive
     * them.
     */
    private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        // Storage and location permissions are granted before the app starts, so no runtime
        // permission request interrupts the flows under test.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the user has seen the coach marks and the notice; location is on
        mApp.getSharedPreferences("pocketphoto", 0).edit().putBoolean("first_photo_view_run", true)
                .putInt("notice_version", 1).commit();
        // Matches the comment above: the GPS provider reports enabled, so the app sees location as
        // switched on.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE)).addSensor(mAccelerometer);
        // Must run before any call to photo, which adds its file to this store.
        HostMediaStore.install();
    }

    // a photo of noise in the phone's MediaStore
    private File photo(int width, int height, boolean progressive) throws Exception {
        // Random is seeded with the width, so two photos of the same size always hold the same
        // noise and a run can be repeated exactly.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, random.nextInt());
        }
        File file = mFolder.newFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Only when progressive is asked for is the writer told to produce a progressive JPEG;
        // otherwise the writer's default parameters are used.
        if (progressive) param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        // TemporaryFolder.newFile gives a name without an extension; the rename adds .jpg, and the
        // assertion stops the test if it fails rather than registering a file that does not exist.
        File photo = new File(file.getPath() + ".jpg");
        assertTrue(file.renameTo(photo));
        // The photo is dated with the current time when it is registered.
        HostMediaStore.addImage(photo, System.currentTimeMillis());
        return photo;
    }

    private void startApp() {
        // The app's print and OPP services are bound through PrinterHost before the main activity
        // is launched.
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
        mHost.start(new Intent(mApp, PocketPhotoActivity.class));
        // Waits up to 5 s until the document holds a nonzero selected photo id, meaning the app
        // has picked up a photo from the store; every print test relies on that selection.
        mHost.until(() -> PocketPhotoDoc.getInstance().getSelectPhotoId() != 0, 5000);
    }

    // quick print with the one bonded printer: the app connects and opens the print screen
    private PrintActivity printScreen() {
        startApp();
        click(R.id.id_quick_print);
        // Up to 10 s, because quick print first connects to the bonded printer and only then opens
        // the print screen.
        mHost.until(() -> mHost.top() instanceof PrintActivity, 10000);
        return mHost.top(PrintActivity.class);
    }

    private void click(int id) {
        // Acts on whichever activity is on top, then runs the app for 2 s so posted work and
        // screen changes settle before the caller asserts.
        mHost.top().findViewById(id).performClick();
        mHost.drive(2000);
    }

    // the dialog the screen shows last, or null
    private Dialog dialog() {
        Dialog dialog = null;
        // Walks every support fragment and keeps the last DialogFragment that has a live dialog,
        // so with several dialogs the one listed last wins; fragments whose dialog is null are
        // skipped.
        for (Fragment fragment : ((FragmentActivity) mHost.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                dialog = ((DialogFragment) fragment).getDialog();
            }
        }
        return dialog;
    }

    private String dialogMessage() {
        Dialog dialog = dialog();
        // Reads the standard message view; a dialog without that view would make this line throw.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // one shake back and forth: two strong readings 150 ms apart
    private void shake() throws InterruptedException {
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        // Real sleeps, since the readings are spaced in wall-clock time: one second before the
        // first reading, then 150 ms after each of the three.
        Thread.sleep(1000);
        // x and y go 0, 60, 0 while z stays at 9.8, giving two jumps of 60 in opposite directions.
        for (float x : new float[] {0, 60, 0}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(mAccelerometer).setValues(new float[] {x, x, 9.8f}).build());
            Thread.sleep(150);
        }
        mHost.drive(2000);
    }

    // the phone touches the printer's NFC tag, which names its MAC
    private void touchPrintersTag() {
        // One MIME record whose type is the ASCII text MAC, with an empty id and the printer's
        // address as payload.
        NdefMessage tag = new NdefMessage(new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "MAC".getBytes(StandardCharsets.US_ASCII),
                new byte[0], MAC.getBytes(StandardCharsets.US_ASCII)));
        // Delivered as a new intent to the running activity, the way a discovered NDEF tag reaches
        // an app in the foreground.
        mHost.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {tag}));
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void quickPrintFindsThePrinterConnectsAndPrintsThePhotoWithItsOptions() throws Exception {
        File photo = photo(640, 480, false);
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC, false);
        // A bonded device that is not a printer; the list below must leave it out and show only
        // the printer.
        PrinterHost.addDevice("Galaxy Buds", "00:11:22:33:44:77", true);
        startApp();

        click(R.id.id_quick_print);
        // With no printer connected, quick print first asks to connect; button1 is the dialog's
        // positive button.
        assertEquals(mApp.getString(R.string.dialog_msg_not_connect_device_request), dialogMessage());
        dialog().findViewById(android.R.id.button1).performClick();
        mHost.drive(1000);
        ListView list = mHost.top(DeviceConnectActivity.class).findViewById(R.id.id_list);
        // Waits for the scan to fill the list, then runs one more second so a late second row
        // would show in the count.
        mHost.until(() -> list.getAdapter().getCount() > 0, 5000);
        mHost.drive(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("LG PD239", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.id_name)).getText().toString());
        // Picking row 0 connects to the printer and then opens the print screen.
        list.performItemClick(null, 0, 0);
        mHost.until(() -> mHost.top() instanceof PrintActivity, 10000);

        click(R.id.id_opt); // image full
        click(R.id.id_add); // two copies
        click(R.id.id_output);
        mHost.until(() -> !printer.getJobs().isEmpty(), 10000);
        List<PocketPhotoPrinter.Job> jobs = printer.getJobs();
        // The job carries the photo's exact bytes, so this baseline JPEG is sent unchanged; mode 1
        // follows from the image-full option and 2 copies from one tap on add.
        assertArrayEquals(bytes(photo), jobs.get(0).jpeg);
        assertEquals(1, jobs.get(0).printMode);
        assertEquals(2, jobs.get(0).copies);
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 10000); // closes by itself
    }

    @Test
    public void aPrinterErrorShowsTheAppsMessage() throws Exception {
        photo(640, 480, false);
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        printScreen();
        // The error is set after the connection is up, so it appears when output is pressed, not
        // on connecting.
        printer.setStatus(PocketPhotoManager.Error.EMPTY);

        click(R.id.id_output);
        mHost.until(() -> dialog() != null, 10000);
        assertEquals(mApp.getString(R.string.msg_state_empty), dialogMessage());
        // No job was recorded: the error stops the print before any photo data is sent.
        assertTrue(printer.getJobs().isEmpty());
        dialog().findViewById(android.R.id.button1).performClick();
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 5000);
    }

    @Test
    public void cancelStopsThePrint() throws Exception {
        photo(1600, 1200, false);
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        PrintActivity print = printScreen();

        // performClick without drive leaves the print running; once the action button is enabled,
        // tapping it cancels.
        print.findViewById(R.id.id_output).performClick();
        TextView action = print.findViewById(R.id.id_action);
        mHost.until(action::isEnabled, 5000);
        action.performClick();
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 10000);
        assertEquals(mApp.getString(R.string.dialog_msg_print_cancel), ShadowToast.getTextOfLatestToast());
        // A cancelled print leaves no recorded job.
        assertTrue(printer.getJobs().isEmpty());
    }

    @Test
    public void shakingPrintsWhenShakePrintIsOn() throws Exception {
        File photo = photo(640, 480, false);
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        // Shake print on and the last printer's address remembered; no printer is connected yet,
        // so the first shake must also connect.
        mApp.getSharedPreferences("pocketphoto", 0).edit().putBoolean("shake_print", true).putString("latest_mac", MAC).commit();
        startApp();

        shake();
        mHost.until(() -> !printer.getJobs().isEmpty(), 10000);
        assertArrayEquals(bytes(photo), printer.getJobs().get(0).jpeg);
        // A shake print uses mode 0 and one copy, not the options chosen on the print screen.
        assertEquals(0, printer.getJobs().get(0).printMode);
        assertEquals(1, printer.getJobs().get(0).copies);

        // connected now: the next shake prints once
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 10000);
        shake();
        // Waiting for the main screen and then finding exactly 2 jobs shows the second shake
        // printed once, not twice.
        mHost.until(() -> printer.getJobs().size() > 1, 10000);
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 10000);
        assertEquals(2, printer.getJobs().size());
    }

    @Test
    public void shakingDoesNothingWhenShakePrintIsOff() throws Exception {
        photo(640, 480, false);
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        mApp.getSharedPreferences("pocketphoto", 0).edit().putString("latest_mac", MAC).commit();
        startApp();

        shake();
        // Extra time for any print a shake might have started before checking that none did.
        mHost.drive(2000);
        assertTrue(mHost.top() instanceof PocketPhotoActivity);
        assertTrue(printer.getJobs().isEmpty());
    }

    @Test
    public void touchingThePrintersNfcTagPrints() throws Exception {
        File photo = photo(640, 480, false);
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        startApp();

        touchPrintersTag();
        mHost.until(() -> !printer.getJobs().isEmpty(), 10000);
        assertArrayEquals(bytes(photo), printer.getJobs().get(0).jpeg);
    }

    @Test
    public void anAutoPrintTurnedWhenDonePrintsOnce() throws Exception {
        photo(640, 480, false);
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        startApp();

        touchPrintersTag();
        TextView action = mHost.top(PrintActivity.class).findViewById(R.id.id_action);
        // The action button reads Close once the job is done; recreating the screen then must not
        // print again, so exactly one job is expected.
        mHost.until(() -> action.getText().toString().equals(mApp.getString(R.string.close)), 10000);
        mHost.recreate();
        mHost.until(() -> mHost.top() instanceof PocketPhotoActivity, 15000);
        assertEquals(1, printer.getJobs().size());
    }

    @Test
    public void anAclDisconnectClearsTheConnectedPrinterAndItsNotification() throws Exception {
        photo(640, 480, false);
        PrinterHost.addPrinter("LG PD239", MAC);
        printScreen();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Connecting to the printer posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The broadcast names the connected printer's device, as the system sends it when the link
        // drops.
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, PrinterHost.device(MAC)));
        mHost.drive(2000);
        assertNull(PocketPhotoDoc.getInstance().getConnectDeviceItem());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(mApp.getString(R.string.msg_state_disconnect), dialogMessage());
    }

    @Test
    public void aFileOfTenMegabytesIsRefused() throws Exception {
        File photo = photo(640, 480, false);
        try (RandomAccessFile file = new RandomAccessFile(photo, "rw")) {
            // Pads the file with zeros to exactly 10 × 1024 × 1024 = 10,485,760 bytes while the
            // JPEG data at its start stays valid, so only the size rule can refuse it.
            file.setLength(10L * 1024 * 1024); // zeros after the end of the image
        }
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        printScreen();

        click(R.id.id_output);
        // Checked right after the click with no wait, so the size check runs before any transfer
        // starts.
        assertEquals(mApp.getString(R.string.msg_state_excess_file_size), dialogMessage());
        assertTrue(printer.getJobs().isEmpty());
    }

    @Test
    public void aProgressiveJpegIsSentReEncodedAsBaseline() throws Exception {
        File photo = photo(640, 480, true);
        // Confirms the generated file really is progressive before the app sees it.
        assertTrue(new ImageInfo(photo.getPath()).isProgressive());
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        printScreen();

        click(R.id.id_output);
        mHost.until(() -> !printer.getJobs().isEmpty(), 10000);
        File sent = mFolder.newFile();
        // The sent bytes are written to a file because ImageInfo and BitmapFactory read from a
        // path.
        Files.write(sent.toPath(), printer.getJobs().get(0).jpeg);
        ImageInfo info = new ImageInfo(sent.getPath());
        assertEquals("jpeg", info.getFormatName());
        assertFalse(info.isProgressive());
        // A positive width shows the re-encoded data still decodes as an image.
        assertTrue(BitmapFactory.decodeFile(sent.getPath()).getWidth() > 0);
    }
}
