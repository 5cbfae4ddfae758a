/*
 * Tests the settings screen against printers registered through PrinterHost and a firmware server
 * started in the test: reading device info, checking the firmware version, and loading the manual
 * for the stored model. Each test starts SettingActivity through Host, clicks views, then waits
 * with host.until for a dialog or a state change. A connect task that sleeps in the serial
 * AsyncTask queue is found through thread stack frames and interrupted, both after each test and
 * inside the waits, so queued tasks can go on.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.testing.PrinterHost;
import com.lge.pocketphoto.fwserver.FirmwareServer;
import com.lge.pocketphoto.printer.PocketPhotoPrinter;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs each test in its own sandboxed Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {
    /**
     * After each test the rule destroys the activities that are left and resets the app's static
     * singletons.
     */
    @Rule
    public final Host host = new Host();


    /** Spptransfer's 20 s connect watchdog sleeps in the serial AsyncTask queue: end it so later tests' tasks run. */
    @After
    public void endConnectWatchdog() {
        // All live threads are inspected; any thread with a matching frame anywhere in its stack
        // is interrupted.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Matching on the end of the class name leaves out the package; the name includes
                // the nested task class.
                if (frame.getClassName().endsWith("Spptransfer$SocketConnectThread$ConnectTask")) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    @Test
    public void deviceInfoIsReadFromThePrinterOverSpp() {
        // The battery and print count set on this printer are the values the info dialog reads
        // back; a print count of 42 is expected as "42 prints".
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", "00:11:22:33:44:55");
        printer.setBattery(60);
        printer.setPrintCount(42);
        // start drives the looper for up to 3000 ms, so the screen is set up and shown when it
        // returns.
        SettingActivity setting = (SettingActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        setting.findViewById(R.id.idDevInfo).performClick();
        // The wait needs the latest dialog to contain idMacAddr, so an earlier dialog without that
        // view keeps it waiting, up to 10 s.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.idMacAddr) != null, 10000);
        Dialog info = ShadowDialog.getLatestDialog();
        // The printer was added under a longer name, and the dialog is expected to show only the
        // model part.
        assertEquals("PD239", ((TextView) info.findViewById(R.id.idModelName)).getText().toString());
        assertEquals("00:11:22:33:44:55", ((TextView) info.findViewById(R.id.idMacAddr)).getText().toString());
        assertEquals("42 prints", ((TextView) info.findViewById(R.id.idPrintCount)).getText().toString());
        // image full, then OK: the setting reaches the printer
        info.findViewById(R.id.idImageFull).performClick();
        info.findViewById(R.id.idSettingDevice).performClick();
        // The test passes only once the printer object reports print mode 1 within 5 s of the OK
        // click.
        host.until(() -> printer.getPrintMode() == 1, 5000);
        // the screen finishes its connect job once the watchdog ahead of it in the task queue is done
        host.until(() -> {
            // The interrupt is repeated on each poll because the connect task may start only after
            // an earlier interrupt.
            endConnectWatchdog();
            // The wait ends when the screen clears its endConnect flag.
            return !setting.endConnect;
        }, 5000);
    }

    @Test
    public void theFirmwareCheckFindsTheNewerFirmwareOnTheServer() throws Exception {
        // the test JVM looks names up in a hosts file (jdk.net.hosts.file, set in the pom): fw-update.example is on
        // this machine, where the stand-in server listens on the port of the app's URL
        InetAddress address = InetAddress.getByName("fw-update.example");
        // Files in this temporary directory are what the server offers; the file name is what the
        // check is expected to report.
        File dir = Files.createTempDirectory("firmware").toFile();
        Files.write(new File(dir, "PD239_V1300.bin").toPath(), new byte[4096]);
        // The server is stopped in the finally block, so port 80 is freed even when an assertion
        // fails.
        FirmwareServer server = new FirmwareServer(dir, new InetSocketAddress(address, 80));
        try {
            // The printer reports firmware 1, 2, 0, which the test expects to be older than the
            // file on the server.
            PrinterHost.addPrinter("LG PD239", "00:11:22:33:44:55").setFirmwareVersion(1, 2, 0);
            // The request names the model stored in this preference, as the server log below
            // shows.
            RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putString("printer_model", "PD239").commit();
            SettingActivity setting = (SettingActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
            setting.findViewById(R.id.idDevInfo).performClick();
            host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.idVersionInfo) != null, 10000);
            TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.idVersionInfo);
            // The expected text comes from the string resource, so the test still holds when the
            // wording changes.
            assertEquals(setting.getString(R.string.device_previous_version), version.getText().toString());
            // The first request the server logged names the model and the file it found.
            assertEquals("check PD239 PD239_V1300.bin", server.getLog().get(0));
            host.until(() -> {
                endConnectWatchdog();
                return !setting.endConnect;
            }, 5000);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theManualTabLoadsTheManualOfTheConnectedModel() {
        // These preferences are written before the screen starts, so it reads them on creation;
        // the model flag set here is the one the expected manual URL names.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
                .putBoolean("print_setting", true).putBoolean("is_pd238", true).commit();
        SettingActivity setting = (SettingActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((RadioGroup) setting.findViewById(R.id.radiogroup_setting)).check(R.id.idRaidobutton_type4);
        // The drive lets Host launch the activity that the tab selection started and resume it on
        // top.
        host.drive(2000);
        // top(ManualActivity.class) fails with Host's log if some other activity is on top.
        WebView web = (WebView) host.top(ManualActivity.class).findViewById(R.id.idWebView);
        // The shadow records the last URL given to loadUrl without fetching it.
        assertEquals("http://manual-guide.example/html/pd238/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
