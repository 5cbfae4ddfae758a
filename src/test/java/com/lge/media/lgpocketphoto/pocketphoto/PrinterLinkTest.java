/*
 * Exercises the app's Bluetooth printer link against the printer object that
 * PrinterHost.addPrinter returns. Each test first calls connect, which adds the printer, binds the
 * printer and OPP server services, opens a Screen and records the manager's broadcasts. Tests then
 * read device info, push settings, print a JPEG, send firmware, receive a pushed photo or fail to
 * connect. Each test checks both the app's document state and what the printer recorded. The
 * helpers share mPrinter, mScreen, mBroadcasts and mResult, so connect must run before
 * connectAndReadInfo, print or any wait on received. Every asynchronous step is awaited by polling
 * a condition with PrinterHost.await.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.FWDataModel;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;
import com.lge.media.lgpocketphoto.utill.IFWUpdateListener;
import com.lge.pocketphoto.printer.PocketPhotoPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterLinkTest {
    /**
     * The address the printer is added under; connecting to any other address reaches no printer,
     * as anUnreachablePrinterFailsTheConnection relies on.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /** A screen of the app: binds the printer service as the screens do; the base binds the OPP server. */
    public static class Screen extends PocketPhotoBaseActivity {
        /**
         * Calls super.onStart first so the base activity does its own binding, then binds the
         * printer service, so a Screen has both services bound.
         */
        @Override
        protected void onStart() {
            super.onStart();
            doBindService();
        }

        /**
         * The other hooks are overridden empty, so the screen loads and shows nothing and only
         * binds services.
         */
        @Override
        protected void initialize() {
        }

        @Override
        protected void onLoaderUpdate() {
        }

        @Override
        protected void update() {
        }

        @Override
        public void onFragmentLoad() {
        }
    }

    /**
     * Every intent the receiver gets, in arrival order; it is never cleared within a test, so
     * received finds the first matching broadcast.
     */
    private final List<Intent> mBroadcasts = new ArrayList<>();
    private PocketPhotoPrinter mPrinter;
    private Screen mScreen;
    /**
     * One-slot holder the callback lambdas write into, since a lambda cannot assign a local; null
     * means the callback has not run yet.
     */
    private final Object[] mResult = new Object[1];

    @Before
    public void setUp() throws Exception {
        Host.resetApp();
    }

    /**
     * Returns the manager only once both its printer service and OPP server service are bound; it
     * opens no printer connection itself.
     */
    private PocketPhotoManager connect(String name) {
        mPrinter = PrinterHost.addPrinter(name, MAC);
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
        mScreen = Robolectric.buildActivity(Screen.class).setup().get();
        IntentFilter filter = new IntentFilter();
        // Only these six actions are recorded, so received returns null for any other action.
        for (String action : new String[] {PocketPhotoManager.Action.ACTION_BLUETOOTH_DEVICE_CONNECTED,
                PocketPhotoManager.Action.ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL, PocketPhotoManager.Action.ACTION_SEND_COMPLETED,
                PocketPhotoManager.Action.ACTION_SEND_FAIL, PocketPhotoManager.Action.ACTION_SEND_PACKET,
                PocketPhotoManager.Action.ACTION_OPP_SERVER_RECEIVE_SUCCESS}) {
            filter.addAction(action);
        }
        mScreen.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, filter);
        PocketPhotoManager manager = PocketPhotoManager.getInstance();
        // connectDevice and the other manager calls need both services, so this waits until both
        // are bound.
        PrinterHost.await(() -> manager.getService() != null && manager.getOppServerService() != null);
        return manager;
    }

    // connects as the screens do, then reads the device info
    private PocketPhotoManager connectAndReadInfo() {
        PocketPhotoManager manager = PocketPhotoManager.getInstance();
        manager.connectDevice(MAC);
        // The outcome of connectDevice comes as a broadcast, so the info request waits for the
        // connected broadcast.
        PrinterHost.await(() -> received(PocketPhotoManager.Action.ACTION_BLUETOOTH_DEVICE_CONNECTED) != null);
        manager.requestDeviceInfo(mScreen, result -> mResult[0] = result[0]);
        PrinterHost.await(() -> mResult[0] != null);
        // The result must be Boolean true; false or any other value fails here.
        assertEquals(true, mResult[0]);
        // Cleared so that the next await on mResult waits for a new callback rather than seeing
        // this one.
        mResult[0] = null;
        return manager;
    }

    /**
     * Linear scan returning the first recorded intent with that action, or null if none arrived.
     */
    private Intent received(String action) {
        for (Intent intent : mBroadcasts) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    /**
     * A 60 by 90 solid-colour bitmap compressed at quality 90; tests compare these exact bytes
     * with what the printer received.
     */
    private byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Returns "completed", or "fail " plus the error_type extra (-1 if absent). If both broadcasts
     * were recorded, completed wins because it is checked first.
     */
    private String print(byte[] jpeg, int printMode, int copies) throws IOException {
        File file = new File(mScreen.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), jpeg);
        // as PrintActivity.startTransfer does
        PocketPhotoDoc.getInstance().setTempPrintMode(printMode);
        // Print mode and copies are read from the document, so they are set before the transfer
        // starts.
        PocketPhotoDoc.getInstance().setTempMultiple(copies);
        PocketPhotoManager.getInstance().startPhotoTransfer(Uri.fromFile(file).toString());
        PrinterHost.await(() -> received(PocketPhotoManager.Action.ACTION_SEND_COMPLETED) != null
                || received(PocketPhotoManager.Action.ACTION_SEND_FAIL) != null);
        return received(PocketPhotoManager.Action.ACTION_SEND_COMPLETED) != null ? "completed"
                : "fail " + received(PocketPhotoManager.Action.ACTION_SEND_FAIL).getIntExtra("error_type", -1);
    }

    @Test
    public void connectsAndReadsTheDeviceInfo() {
        connect("LG PD239");
        mPrinter.setBattery(73);
        mPrinter.setPrintCount(1234);
        // The printer's version parts 1, 5 and 2 come back as the string "1.5.2" checked below.
        mPrinter.setFirmwareVersion(1, 5, 2);
        connectAndReadInfo();

        DeviceModel model = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        assertEquals("LG PD239", model.getName());
        assertEquals(73, model.getBattery());
        assertEquals(1234, model.getPrintCount());
        assertEquals("1.5.2", model.getFirmwareVer());
        assertEquals(0, model.getErrorCode());
        // Reading the info also stores the printer's address as the preferred device.
        assertEquals(MAC, PocketPhotoDoc.getInstance().getPreferencesDeviceAddress());
    }

    @Test
    public void setsPrintModeAndAutoPowerOff() {
        PocketPhotoManager manager = connect("LG PD239");
        connectAndReadInfo();
        PocketPhotoDoc.getInstance().savePreferencesPrintMode(1);
        PocketPhotoDoc.getInstance().savePreferencesAutotimeOff(PocketPhotoManager.TIMEOUT_10MIN);
        // sendDeviceInfo sends the two preference values saved just above, which the printer then
        // reports back through its getters.
        manager.sendDeviceInfo(mScreen, result -> mResult[0] = result[0]);
        PrinterHost.await(() -> mResult[0] != null);

        assertEquals(true, mResult[0]);
        assertEquals(1, mPrinter.getPrintMode());
        assertEquals(PocketPhotoManager.TIMEOUT_10MIN, mPrinter.getAutoPowerOff());
    }

    @Test
    public void printsAPhotoWithItsModeAndCopies() throws IOException {
        connect("LG PD239");
        connectAndReadInfo();
        byte[] jpeg = jpeg(Color.RED);

        assertEquals("completed", print(jpeg, 1, 2));
        List<PocketPhotoPrinter.Job> jobs = mPrinter.getJobs();
        // Two copies arrive as one job carrying a copy count of 2, not as two jobs.
        assertEquals(1, jobs.size());
        assertArrayEquals(jpeg, jobs.get(0).jpeg);
        assertEquals(1, jobs.get(0).printMode);
        assertEquals(2, jobs.get(0).copies);
        // The highest percent of all packet broadcasts must reach 100; getAsDouble throws if no
        // packet broadcast arrived.
        assertEquals(100.0, mBroadcasts.stream().filter(i -> PocketPhotoManager.Action.ACTION_SEND_PACKET.equals(i.getAction()))
                .mapToDouble(i -> i.getDoubleExtra("percent", 0)).max().getAsDouble(), 0.01);
    }

    @Test
    public void aPrinterErrorStatusFailsThePrintWithItsCode() throws IOException {
        connect("LG PD239");
        connectAndReadInfo();
        // With the printer reporting EMPTY, the print fails with that code as error_type and no
        // job is recorded.
        mPrinter.setStatus(PocketPhotoManager.Error.EMPTY);

        assertEquals("fail " + PocketPhotoManager.Error.EMPTY, print(jpeg(Color.BLUE), 0, 1));
        assertTrue(mPrinter.getJobs().isEmpty());
    }

    @Test
    public void anUnreachablePrinterFailsTheConnection() {
        connect("LG PD239");
        // Differs from MAC in the last byte, so no printer answers and no connected device is
        // stored.
        PocketPhotoManager.getInstance().connectDevice("00:11:22:33:44:66");
        PrinterHost.await(() -> received(PocketPhotoManager.Action.ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL) != null);
        assertEquals(null, PocketPhotoDoc.getInstance().getConnectDeviceItem());
    }

    @Test
    public void savesThePhotoAPc389Pushes() throws IOException {
        // Named without the "LG " prefix; the document treats this model as an OPP client, as
        // checked below.
        connect("PC389");
        byte[] jpeg = jpeg(Color.GREEN);
        // The photo is held on the printer before connecting; requestImage then has the printer
        // push it to the app's OPP server.
        mPrinter.holdPhoto(jpeg);
        PocketPhotoManager manager = connectAndReadInfo();
        assertTrue(PocketPhotoDoc.getInstance().isOppClientModel());

        manager.requestImage(mScreen);
        PrinterHost.await(() -> received(PocketPhotoManager.Action.ACTION_OPP_SERVER_RECEIVE_SUCCESS) != null);
        // The success broadcast carries the saved file's path in "value".
        File saved = new File(received(PocketPhotoManager.Action.ACTION_OPP_SERVER_RECEIVE_SUCCESS).getStringExtra("value"));
        assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
        assertEquals(jpeg.length, PocketPhotoDoc.getInstance().getPreferencesLastReceivedFileSize());
        // After the transfer the OPP server returns to idle.
        assertTrue(manager.getOppServerService().isShareState(BluetoothOppService.SHARE_STATE_IDLE));
    }

    @Test
    public void sendsFirmwareToThePrinter() throws IOException {
        PocketPhotoManager manager = connect("LG PD239");
        connectAndReadInfo();
        // Two parts with 700 content bytes: contents start at 36 + 5 * 2 + 8 = 54, so the image is
        // 754 bytes.
        byte[] image = FirmwareManagerTest.firmware(2, 700);
        File file = new File(mScreen.getCacheDir(), "PD239_V160.bin");
        Files.write(file.toPath(), image);
        FWDataModel fw = new FWDataModel();
        // The update reads the expected size from the current firmware data, so IMAGE_SIZE is set
        // to the file length.
        fw.parseByteData(("<RESPONSE><IMAGE_SIZE>" + image.length + "</IMAGE_SIZE></RESPONSE>").getBytes(StandardCharsets.UTF_8));
        PocketPhotoDoc.getInstance().currentFWDataModel(fw);
        List<Object> results = new ArrayList<>();
        manager.fwUpdate(mScreen, file.getPath(), new IFWUpdateListener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onResult(Object... objects) {
                results.add(objects[0]);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        // Waits for result 2; the listener must report 0, 1, 2 in that order and never cancel.
        PrinterHost.await(() -> results.contains(2));

        assertEquals(List.of(0, 1, 2), results);
        assertArrayEquals(image, mPrinter.getFirmware());
        // The firmware file is removed after a successful update.
        assertFalse(file.exists());
    }
}
