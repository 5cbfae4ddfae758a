package com.lge.media.lgpocketphoto.pocketphoto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerTest {

    /** A firmware image: part count, the part table at 36 + 5 per part, then the contents offset; XOR of the contents 0. */
    static byte[] firmware(int parts, int contents) {
        int start = 36 + 5 * parts + 8;
        byte[] image = new byte[start + contents];
        image[0] = (byte) parts;
        image[36 + 5 * parts] = (byte) start;
        for (int i = 5; i < 36; i++) image[i] = (byte) (i * 7);
        byte xor = 0;
        for (int i = start; i < image.length - 1; i++) {
            image[i] = (byte) (i * 31 + 5);
            xor ^= image[i];
        }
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
    }
}
