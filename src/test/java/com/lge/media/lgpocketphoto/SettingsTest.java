/*
 * Walks the settings screens of the app against a simulated printer and a firmware server running
 * on this machine. startApp adds a printer with a fixed Bluetooth address, binds the print and OPP
 * services, starts the viewer and taps its settings button. open() then taps the row whose
 * SettingItem view id matches the one given. screen, dialog and shops flatten what is visible into
 * pipe-separated text for the assertions. The .bin files written to a temporary folder are what
 * FirmwareServer offers, and the JVM proxy properties that send the app's HTTP requests there are
 * set before each test and cleared after it.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.SettingItem;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.FirmwareManagerTest;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.FirmwareFragment;
import com.lge.pocketphoto.fwserver.FirmwareServer;
import com.lge.pocketphoto.printer.PocketPhotoPrinter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screens as the app joins them: main screen -> setting list -> SettingSubMenuActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The simulated printer's address, which the disconnect broadcast in the auto save test also
     * uses to name the device.
     */
    private static final String MAC = "00:11:22:33:44:55";
    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();
    @Rule
    public final Host mHost = new Host();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by startApp, so a test must call startApp before it touches the printer.
     */
    private PocketPhotoPrinter mPrinter;
    /**
     * The .bin files written into this temporary root are what the firmware server offers.
     */
    private File mFirmwareDir;
    private FirmwareServer mServer;

    @Before
    public void setUp() throws IOException {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostMediaStore.install();
        // commit stores both flags synchronously, before any activity starts.
        mApp.getSharedPreferences("pocketphoto", 0).edit().putBoolean("first_photo_view_run", true)
                .putBoolean("event_new_func_is_view", true).commit();
        // the firmware server on this machine; the JVM's proxy setting sends the app's requests to it
        mFirmwareDir = mFolder.getRoot();
        // The server gets its own port, which is read back for the proxy setting.
        mServer = new FirmwareServer(mFirmwareDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
    }

    @After
    public void tearDown() {
        // Cleared so the proxy routing does not carry over into later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Stops the server so its port is released after the test.
        mServer.stop();
    }

    private void startApp(String printer) {
        // The printer is added first, then the services are bound and the viewer started, and the
        // settings button is clicked last, so each test begins on the setting list.
        mPrinter = PrinterHost.addPrinter(printer, MAC);
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
        mHost.start(new Intent(mApp, PocketPhotoActivity.class));
        click(R.id.id_move_setting);
    }

    // taps the row of the setting list (main or sub screen) that opens the given menu
    private Activity open(int menu) {
        ListView list = mHost.top().findViewById(R.id.id_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows match by their SettingItem view id, not by position, so the tests keep working
            // if a menu moves in the list.
            if (((SettingItem) list.getAdapter().getItem(i)).getViewID() == menu) {
                // getView builds a fresh row view to pass in as the clicked view.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // 3000 ms of looper time lets the next screen start and load before it is
                // returned.
                mHost.drive(3000);
                return mHost.top();
            }
        }
        // The failure message lists the screen's texts, to show which rows were there.
        throw new AssertionError("no row " + menu + " in " + shown(mHost.top().getWindow().getDecorView()));
    }

    private void click(int id) {
        mHost.top().findViewById(id).performClick();
        mHost.drive(1500);
    }

    // the texts the screen shows
    private static String shown(View view) {
        // A hidden view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder text = new StringBuilder();
        // Each text ends in '|', so assertions look for "text|" or "|text|" to match whole texts.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // A ListView's rows are built from its adapter rather than taken from its children, so
            // rows that are not laid out are read too.
            for (int i = 0; i < list.getAdapter().getCount(); i++) text.append(shown(list.getAdapter().getView(i, null, list)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private void home() {
        click(R.id.id_home);
        // Together with click's 1500 ms, home() runs the looper for 2500 ms.
        mHost.drive(1000);
    }

    private String dialog() {
        Fragment dialog = ((FragmentActivity) mHost.top()).getSupportFragmentManager().findFragmentByTag("pp_dialog");
        // With no dialog under the pp_dialog tag this returns an empty string rather than null, so
        // a contains() check simply fails.
        return dialog == null ? "" : shown(((DialogFragment) dialog).getDialog().getWindow().getDecorView());
    }

    private String screen() {
        return shown(mHost.top().getWindow().getDecorView());
    }

    // the shops a grid shows, by the description of each tile
    private String shops(int grid) {
        ViewGroup view = mHost.top().findViewById(grid);
        StringBuilder names = new StringBuilder();
        // Each tile adds its content description and a '|'.
        for (int i = 0; i < view.getChildCount(); i++) names.append(view.getChildAt(i).getContentDescription()).append('|');
        return names.toString();
    }

    private String loadedUrl() {
        // Reads the last URL that the WebView with id_web loaded.
        return shadowOf((WebView) mHost.top().findViewById(R.id.id_web)).getLastLoadedUrl();
    }

    private void tapRow(int row) {
        ListView list = mHost.top().findViewById(R.id.id_list);
        // getChildAt only sees rows that are laid out, so the index counts from the top of what is
        // on screen.
        list.performItemClick(list.getChildAt(row), row, row);
        mHost.drive(1500);
    }

    @Test
    public void deviceInfoShowsThePrintersBatteryCountAndVersion() throws IOException {
        startApp("LG PD239");
        mPrinter.setBattery(73);
        mPrinter.setPrintCount(321);
        mPrinter.setFirmwareVersion(1, 4, 2);
        Files.write(new File(mFirmwareDir, "PD239_V1400.bin").toPath(), FirmwareManagerTest.firmware(1, 100));
        open(16);

        String screen = screen();
        // The battery shows as a percentage and the print count as pages.
        assertTrue(screen, screen.contains("LG PD239|") && screen.contains("73%|") && screen.contains("321 pages|"));
        // the server holds nothing newer: the version is the latest
        assertTrue(screen, screen.contains("v1.4.2 (latest version)|"));

        // back from the Home screen, the screen still handles each printer broadcast once
        Intent answer = new Intent("com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED");
        // Counts the receivers for the printer's completion broadcast before the app goes to the
        // background.
        int listening = shadowOf(mApp).getReceiversForIntent(answer).size();
        mHost.background();
        // The count must be unchanged afterwards; a second registration on return would raise it.
        assertEquals(listening, shadowOf(mApp).getReceiversForIntent(answer).size());
    }

    @Test
    public void updatesTheFirmwareFromTheServer() throws IOException {
        // This image is the one expected to reach the printer; the second file holds other bytes
        // and must not be chosen.
        byte[] image = FirmwareManagerTest.firmware(2, 5000);
        Files.write(new File(mFirmwareDir, "PD239_V1300.bin").toPath(), image);
        Files.write(new File(mFirmwareDir, "PD239_V1200.bin").toPath(), FirmwareManagerTest.firmware(2, 10));
        startApp("LG PD239");
        mPrinter.setFirmwareVersion(1, 2, 3);
        SettingSubMenuActivity screen = (SettingSubMenuActivity) open(16);
        // Device info shows the version the printer reports.
        assertTrue(screen(), screen().contains("v1.2.3|"));

        open(33);
        // The next screen shows the server's newest version, 1.3.0.
        assertTrue(screen(), screen().contains("1.3.0|"));
        click(R.id.id_fw_update);
        FirmwareFragment fragment = (FirmwareFragment) screen.getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        // Polls the fragment's status for up to 15000 ms while the download and the transfer to
        // the printer run.
        mHost.until(() -> fragment.getFWUpdateStatus() == FirmwareFragment.FW_UPDATE_STATUS.UPDATE_COMPLETE, 15000);

        // The printer holds exactly the bytes that were served.
        assertArrayEquals(image, mPrinter.getFirmware());
        assertTrue(screen(), screen().contains(mApp.getString(R.string.fw_update_complete)));
        assertTrue(dialog(), dialog().contains(mApp.getString(R.string.dialog_msg_fw_update_finish_reboot)));
        // The server log records one check, one start, one ranged get of the file and one
        // successful end.
        assertEquals("[check PD239 PD239_V1300.bin, start 1, get bytes=0-999999, end 1 SUCCESS]", mServer.getLog().toString());
    }

    @Test
    public void refusesAFirmwareFileWithABadChecksum() throws IOException {
        byte[] image = FirmwareManagerTest.firmware(2, 5000);
        // Flips one bit near the end of the image, so its checksum no longer matches.
        image[image.length - 10] ^= 0x04;
        Files.write(new File(mFirmwareDir, "PD239_V1300.bin").toPath(), image);
        startApp("LG PD239");
        open(16);
        open(33);
        click(R.id.id_fw_update);
        mHost.until(() -> dialog().contains(mApp.getString(R.string.dialog_msg_fw_download_fail)), 10000);

        // Nothing reached the printer.
        assertNull(mPrinter.getFirmware());
        assertEquals(0, Utils.getFwDownloadDirFile().list().length); // the download was deleted
        // The log stops after the get: no end call follows a refused download.
        assertEquals("[check PD239 PD239_V1300.bin, start 1, get bytes=0-999999]", mServer.getLog().toString());
    }

    @Test
    public void printModeAndAutoPowerOffReachThePrinter() {
        startApp("LG PD239");
        open(17);
        // The second open finds its row on the sub screen that the first one opened.
        open(18);
        click(R.id.id_image_full_selected);
        // The print mode the printer reports changes to 1 only after this, which until() waits
        // for.
        click(R.id.id_home);
        mHost.until(() -> mPrinter.getPrintMode() == 1, 5000);

        open(36);
        tapRow(3); // 10 min
        click(R.id.id_home);
        // After the 10 minute row is picked, the printer reports its auto power off value as 12.
        mHost.until(() -> mPrinter.getAutoPowerOff() == 12, 5000);
        // Both choices still show on the screen afterwards.
        assertTrue(screen(), screen().contains(mApp.getString(R.string.image_full)) && screen().contains("|10 minutes|"));
    }

    @Test
    public void autoSaveOnSavesAndShowsThePhotoAPc389Took() throws IOException {
        startApp("PC389");
        byte[] jpeg = Files.readAllBytes(new File("src/test/resources/photos/beach.jpg").toPath());
        // The printer keeps this JPEG and sends it on a later connection.
        mPrinter.holdPhoto(jpeg);
        open(16); // connects
        home();
        open(21);
        // The switch turns auto save on, and until() waits for the printer to report it.
        click(R.id.id_switch);
        mHost.until(() -> mPrinter.isAutoSave(), 5000);
        home();

        // the PC389 powers off; the next connection (device info) brings the photo it took
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)));
        mHost.drive(1000);
        open(16);
        // The stored size of the last received file equals the JPEG's length once the transfer is
        // done.
        mHost.until(() -> PocketPhotoDoc.getInstance().getPreferencesLastReceivedFileSize() == jpeg.length, 10000);
        // then the device info goes on: the firmware check of the new connection
        mHost.until(() -> mServer.getLog().size() == 2, 5000);
        home();
        // Back in the main viewer, the selected photo is the saved file.
        click(R.id.id_move_main);

        PocketPhotoDoc doc = PocketPhotoDoc.getInstance();
        File saved = new File(doc.getPhotoItems(doc.getSelectPhotoId()).getPath());
        assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
        // The saved photo is the only one shown, so the count reads 1/1.
        assertTrue(screen(), screen().contains("|1/1|"));
    }

    @Test
    public void buyPaperListsTheShopsOfACountryAndOpensOne() {
        startApp("LG PD239");
        open(22);
        // the phone's country (US) comes first
        assertTrue(screen(), screen().startsWith(mApp.getString(R.string.buy_film) + "|") && screen().contains("|United States|"));
        // Tiles are read by content description, and the first shop's name begins the list.
        assertTrue(shops(R.id.id_normal_paper_grid), shops(R.id.id_normal_paper_grid).startsWith("Amazon, "));

        // The menu text opens the list of countries.
        click(R.id.id_menu_text);
        ListView countries = mHost.top().findViewById(R.id.id_country_list);
        // Row 0 is a catch-all entry, so a country's index counts from 1, and Korea sits at row 2.
        assertEquals("Other countries", countries.getAdapter().getItem(0));
        int korea = 2;
        assertEquals("Korea", countries.getAdapter().getItem(korea));
        countries.performItemClick(countries.getChildAt(korea), korea, korea);
        mHost.drive(1500);
        String shops = shops(R.id.id_normal_paper_grid);
        assertTrue(shops, shops.startsWith("Gmarket, ") && shops.contains("|LG Shop, "));
        assertTrue(shops(R.id.id_new_paper_grid), shops(R.id.id_new_paper_grid).startsWith("LG Shop, "));

        ((ViewGroup) mHost.top().findViewById(R.id.id_normal_paper_grid)).getChildAt(0).performClick();
        mHost.drive(1000);
        Intent shop = mHost.external.get(mHost.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // A shop tile opens its link in another app with ACTION_VIEW.
        assertEquals("https://shop.example/kr/gmarket", shop.getDataString());
    }

    @Test
    public void theManualLoadsThePageOfTheModelAndCountry() {
        startApp("LG PD239");
        open(16); // the manual is offered for a connected printer
        home();
        open(24);
        // The URL path holds the model in lower case and the language code twice, once as a folder
        // and once as a file prefix.
        assertEquals("http://guide.example/html/pd239/en/en_main.html", loadedUrl());
    }

    @Test
    public void termsAndLicencesLoadTheirAssetsAndPrivacyItsPage() throws IOException {
        startApp("LG PD239");
        // Local pages load from the app's assets under this prefix.
        String asset = "file:///android_asset/";
        open(25);
        assertEquals(asset + "terms/terms_en.html", loadedUrl());
        home();
        open(26);
        String licences = loadedUrl();
        home();
        open(27);
        assertEquals("https://account.example/customer/privacy.html", loadedUrl());

        // The test only requires the licence page to be an asset whose name contains OSSNotice.
        assertTrue(licences, licences.startsWith(asset) && licences.contains("OSSNotice"));
        try (InputStream terms = mApp.getAssets().open("terms/terms_en.html");
                InputStream notice = mApp.getAssets().open(licences.substring(asset.length()))) {
            assertTrue(new String(terms.readAllBytes(), StandardCharsets.UTF_8).contains("Terms of use"));
            String text = new String(notice.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("open source") && text.contains("Glide 3.7.0: BSD License"));
        }
    }

    @Test
    public void connectModeOpensNfcSettingsAndSwitchesShakePrintAndBluetooth() {
        // The package manager reports NFC, so the connect mode list holds the NFC row that is
        // tapped first.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        startApp("LG PD239");
        open(16);
        home();
        open(20); // rows: NFC, Bluetooth, shake print
        tapRow(0);
        // The NFC row sends the user to the system NFC settings.
        assertEquals(Settings.ACTION_NFC_SETTINGS, mHost.external.get(mHost.external.size() - 1).getAction());
        tapRow(2);
        // The shake print row switches the stored preference on.
        assertTrue(PocketPhotoDoc.getInstance().getPreferencesShakePrintEnabled());
        tapRow(1); // switched off after a second
        mHost.until(() -> !BluetoothAdapter.getDefaultAdapter().isEnabled(), 3000);
    }

    @Test
    public void theUserGuideShowsTheCameraPageForAPc389() {
        startApp("PC389");
        open(16);
        home();
        open(23);
        // This guide page is visible for this printer model.
        assertEquals(View.VISIBLE, mHost.top().findViewById(R.id.id_guide_8).getVisibility());
    }
}
