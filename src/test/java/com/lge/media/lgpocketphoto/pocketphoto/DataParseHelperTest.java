/*
 * Tests the DataParseHelper singleton. It checks the command frames built by getPocketPhotoApi and
 * the replies read by getDataType and parse. Both read the device that connected() makes current
 * in PocketPhotoDoc, so each test connects a model before building or parsing. setUp resets the
 * app, binds the services and sets up a PrinterLinkTest.Screen activity before each test.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.testing.PrinterHost;
import com.lge.media.lgpocketphoto.utill.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataParseHelperTest {
    /**
     * The instance is shared across tests, so setUp resets the app before each one.
     */
    private final DataParseHelper mHelper = DataParseHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        com.lge.media.lgpocketphoto.Host.resetApp();
        PrinterHost.bindServices(PocketPhotoService.class, BluetoothOppService.class);
        Robolectric.buildActivity(PrinterLinkTest.Screen.class).setup();
    }

    /**
     * Each int is cast down to its low byte.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    // a device-info reply of a PC389 that supports auto-save
    private static byte[] pc389Info() {
        // Bytes not set stay zero; the parse test below checks what is read back from this frame.
        byte[] f = new byte[32];
        f[0] = f[1] = 0x55;
        f[2] = 0x01;
        f[4] = 0x03;
        f[7] = 3; // paper empty
        // Big-endian pair: 0x012C is 300.
        f[8] = 0x01; // 300 prints
        f[9] = 0x2C;
        f[11] = 55;
        // Three bytes, big-endian: 0x011170 is 70000.
        f[23] = 0x01; // last photo 70000 bytes
        f[24] = 0x11;
        f[25] = 0x70;
        f[26] = 1;
        f[27] = 1;
        // Three fields packed into one byte: 7 in the high four bits, 2 in bits 2-3 and 1 in bits
        // 0-1, giving 0x79. The parse test reads back 7, 2 and 1.
        f[28] = (byte) (0x07 << 4 | 2 << 2 | 1); // shutter 5 s, mono, flash 1
        f[30] = 100;
        return f;
    }

    /**
     * The model has only a name, and it becomes the doc's connected device. It is returned so the
     * test can parse into it or check it.
     */
    private DeviceModel connected(String name) {
        DeviceModel model = new DeviceModel();
        model.setValue(DeviceModel.KEY_NAME, name);
        PocketPhotoDoc.getInstance().connectDeviceItem(model);
        return model;
    }

    @Test
    public void buildsTheCommandFrames() {
        // Each frame starts 0x55 0x55 0 0, then a command byte, a sub byte and 0x55. Api 1 gives
        // 0x01 0x00, api 2 gives 0x01 0x01, and for apis 4 and 6 the argument 2 becomes the sub
        // byte.
        assertArrayEquals(bytes(0x55, 0x55, 0, 0, 0x01, 0x00, 0x55), mHelper.getPocketPhotoApi(1));
        assertArrayEquals(bytes(0x55, 0x55, 0, 0, 0x01, 0x01, 0x55), mHelper.getPocketPhotoApi(2));
        assertArrayEquals(bytes(0x55, 0x55, 0, 0, 0x03, 0x02, 0x55), mHelper.getPocketPhotoApi(4, 2));
        byte[] size = Utils.intToByteArray(0x012345);
        // The three size bytes are appended after the header in order; here size[0..2] must be
        // 0x01, 0x23, 0x45.
        assertArrayEquals(bytes(0x55, 0x55, 0, 0, 0x04, 0x02, 0x55, 0x01, 0x23, 0x45),
                mHelper.getPocketPhotoApi(5, 2, size[0], size[1], size[2]));
        assertArrayEquals(bytes(0x55, 0x55, 0, 0, 0x05, 0x02, 0x55), mHelper.getPocketPhotoApi(6, 2));
    }

    @Test
    public void setDeviceInfoCarriesTheSettingsOfTheModel() {
        PocketPhotoDoc doc = PocketPhotoDoc.getInstance();
        doc.savePreferencesAutotimeOff(12);
        doc.savePreferencesPrintMode(1);
        connected("LG PD239");
        // The saved auto-off time 12 and print mode 1 appear in the settings frame.
        assertArrayEquals(bytes(0x55, 0x55, 0, 0, 0x02, 0x00, 0x55, 0, 12, 1, 0, 0), mHelper.getPocketPhotoApi(3));

        connected("PC389").parseByteData(pc389Info());
        // Set after connecting; the helper reads it when the frame is built.
        Utils.savePreferencesAllType("auto_save", true);
        // For the PC389, whose info was parsed, six more bytes follow, including the 0x07, 2 and 1
        // packed into pc389Info's byte 28.
        assertArrayEquals(bytes(0x55, 0x55, 0, 0, 0x02, 0x00, 0x55, 0, 12, 1, 0, 0, 0x01, 0x07, 2, 1, 0x01, 0x03),
                mHelper.getPocketPhotoApi(3));
    }

    @Test
    public void parsesTheRepliesOfThePrinter() {
        // The reply type is taken from byte 4: 0x01 is start of file, 0x02 end of file and 0x04
        // upgrade.
        assertEquals(DataParseHelper.TYPE_START_OF_FILE, mHelper.getDataType(bytes(0x55, 0x55, 0x01, 0, 0x01, 0, 0, 0)));
        assertEquals(DataParseHelper.TYPE_END_OF_FILE, mHelper.getDataType(bytes(0x55, 0x55, 0x01, 0, 0x02, 0, 0, 0)));
        assertEquals(DataParseHelper.TYPE_UPGRADE, mHelper.getDataType(bytes(0x55, 0x55, 0x01, 0, 0x04, 0, 0, 0)));
        assertEquals(DataParseHelper.TYPE_DEVICE_SETTING_INFO, mHelper.getDataType(pc389Info()));

        DeviceModel model = connected("PC389");
        // parse writes into the doc's connected device, which is the model returned just above.
        mHelper.parse(pc389Info());
        assertEquals(3, model.getErrorCode());
        assertEquals(300, model.getPrintCount());
        assertEquals(55, model.getBattery());
        assertEquals(4, model.getAutoTimeOff()); // "off" is read as 3 minutes on a PC389
        assertTrue(model.isOppClientModel());
        assertTrue(model.isCaptureImage());
        assertEquals(70000L, model.getOppFileSize());
        assertEquals(7, model.getCameraShutterTime());
        assertEquals(2, model.getCameraColorMode());
        assertEquals(1, model.getCameraFlashMode());
        assertEquals(100, model.getSppMaxPayLoad());

        DeviceModel other = connected("LG PD239");
        // Thirty zero bytes do not mark the model as holding device info.
        other.parseByteData(new byte[30]);
        assertFalse(other.isDeviceInfo());
    }
}
