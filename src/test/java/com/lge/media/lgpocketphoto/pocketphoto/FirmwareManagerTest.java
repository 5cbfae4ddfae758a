package com.lge.media.lgpocketphoto.pocketphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.FWDataModel;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerTest {

    /** A firmware image: part count, the part table at 36 + 5 per part, then the contents offset; XOR of the contents 0. */
    public static byte[] firmware(int parts, int contents) {
        // Contents start 8 bytes after the part table. For example, 3 parts gives a table ending
        // at 51, with contents from 59, and firmware(3, 100) is 159 bytes long.
        int start = 36 + 5 * parts + 8;
        byte[] image = new byte[start + contents];
        image[0] = (byte) parts;
        // Only the first byte of the offset field is written.
        image[36 + 5 * parts] = (byte) start;
        // The header is filled with nonzero bytes so that an offset read wrongly pulls them into
        // the XOR and the check fails.
        for (int i = 5; i < 36; i++) image[i] = (byte) (i * 7);
        byte xor = 0;
        for (int i = start; i < image.length - 1; i++) {
            image[i] = (byte) (i * 31 + 5);
            xor ^= image[i];
        }
        // The last byte is the XOR of the contents before it, so the XOR over all of the contents
        // is 0.
        image[image.length - 1] = xor;
        return image;
    }

    private boolean check(byte[] image) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.bin");
        Files.write(file.toPath(), image);
        return new FirmwareManager(RuntimeEnvironment.getApplication()).checkSum(file);
    }

    @Test
    public void checksTheXorOfTheContentsOnly() throws IOException {
        byte[] image = firmware(1, 500);
        assertTrue(check(image));

        image[20] ^= 0x40; // header bytes before the contents do not count
        assertTrue(check(image));

        image[300] ^= 0x01;
        assertFalse(check(image));
    }

    @Test
    public void readsTheContentsOffsetAfterThePartTable() throws IOException {
        byte[] image = firmware(3, 100);
        assertTrue(check(image));

        image[0] = 1; // with one part the offset is read from bytes 41-44, here 0: the header joins the XOR
        assertFalse(check(image));

        // With 17 parts, the contents start at 36 + 85 + 8 = 129.
        assertTrue(check(firmware(17, 100))); // contents at 129: an offset byte of 0x80 or more reads unsigned
    }

    // a screen of the app is open (the app's document reaches its context through it), the printer connected
    private static void connected(String name, String version, String serverVersion) {
        Host.resetApp();
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
        Robolectric.buildActivity(PrinterLinkTest.Screen.class).setup();
        DeviceModel device = new DeviceModel();
        device.setValue(DeviceModel.KEY_NAME, name);
        device.setValue(DeviceModel.KEY_FIRMWARE_VER, version);
        PocketPhotoDoc doc = PocketPhotoDoc.getInstance();
        doc.connectDeviceItem(device);
        FWDataModel fw = new FWDataModel();
        fw.setValue(FWDataModel.KEY_IMAGE_VER, serverVersion);
        // A null server version leaves no firmware model, and isNewestVer then answers -1.
        doc.currentFWDataModel(serverVersion == null ? null : fw);
    }

    @Test
    public void theCheckAsksForTheModelAndItsVersionAndOnlyTheFirstThreeDigitsTell() {
        connected("LG PC389", "1.2.3", null);
        String request = new FirmwareManager(RuntimeEnvironment.getApplication()).getFWUpdateCheckRequest();
        // The "LG " prefix is dropped from the model name, and the dots are dropped from the
        // version, so "1.2.3" becomes 123.
        assertTrue(request, request.contains("<MODEL_NM>PC389</MODEL_NM>") && request.contains("<IMAGE_VER>123</IMAGE_VER>")
                && request.contains("<IGNORE_DISABLE>N</IGNORE_DISABLE>"));
        assertEquals(-1, PocketPhotoDoc.getInstance().isNewestVer()); // nothing checked yet

        // Only the first three digits of the server version are compared with the device's. 124 >
        // 123 gives 1, 123 equal to 123 gives 0, and 199 < 200 gives 0.
        connected("LG PD239", "1.2.3", "1240");
        assertEquals(1, PocketPhotoDoc.getInstance().isNewestVer());
        connected("LG PD239", "1.2.3", "1239"); // a later revision of the same version
        assertEquals(0, PocketPhotoDoc.getInstance().isNewestVer());
        connected("LG PD239", "2.0.0", "1990");
        assertEquals(0, PocketPhotoDoc.getInstance().isNewestVer());
    }
}
