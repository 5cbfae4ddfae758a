package com.lge.media.lgpocketphoto.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.lge.media.lgpocketphoto.AlbumActivityTest;
import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.HostMediaStore;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;
import com.lge.media.lgpocketphoto.testing.PrinterHost;
import com.lge.pocketphoto.printer.PocketPhotoPrinter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldPrintTest {
    @Rule
    public final Host host = new Host();

    private static final String MAC = "00:11:22:33:44:55";

    private File mPhoto;

    /** The camera album holds a photo, shown in the old photo view; its print button opens the print screen. */
    private PrintActivity printScreen() throws Exception {
        AlbumActivityTest.lowerCaseStorage();
        HostMediaStore.install();
        mPhoto = AlbumActivityTest.addPhoto(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "beach.jpg");
        host.start(new Intent(RuntimeEnvironment.getApplication(), FrameViewActivity.class).putExtra("index", 0));
        host.top().findViewById(R.id.idPrint).performClick();
        host.drive(1000);
        return host.top(PrintActivity.class);
    }

    @Test
    public void aPhotoPrintedOverBluetoothReachesThePrinter() throws Exception {
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        printScreen().findViewById(R.id.idConfirm).performClick();
        host.until(() -> printer.getJobs().size() == 1, 10000);
        assertArrayEquals(Files.readAllBytes(mPhoto.toPath()), printer.getJobs().get(0).jpeg);
        assertEquals(1, printer.getJobs().get(0).copies);
    }

    @Test
    public void aUsbStationClientGetsTheStatusAndJobFrames() throws Exception {
        PrintActivity screen = printScreen();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.LAUNCH"));
        host.drive(500);
        Socket station = new Socket("127.0.0.1", 38400);
        host.until(() -> PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED), 5000);
        screen.findViewById(R.id.idConfirm).performClick();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[][] frames = new byte[2][];
        Thread client = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(station.getInputStream());
                OutputStream out = station.getOutputStream();
                frames[0] = new byte[9];
                in.readFully(frames[0]);
                out.write(new byte[] {0x1b, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00});
                frames[1] = new byte[12];
                in.readFully(frames[1]);
                out.write(new byte[] {0x1b, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00});
                byte[] header = new byte[8];
                for (in.readFully(header); header[3] == 0x01; in.readFully(header)) {
                    byte[] data = new byte[java.nio.ByteBuffer.wrap(header, 4, 4).getInt()];
                    in.readFully(data);
                    received.write(data);
                }
                in.readByte();
                out.write(new byte[] {0x1b, 0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00});
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        client.start();
        host.until(() -> !client.isAlive(), 10000);
        byte[] jpeg = Files.readAllBytes(mPhoto.toPath());
        assertArrayEquals(new byte[] {0x1b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00}, frames[0]);
        assertArrayEquals(new byte[] {0x1b, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x04, 0, 0, (byte) (jpeg.length >> 8), (byte) jpeg.length},
                frames[1]);
        assertArrayEquals(jpeg, received.toByteArray());
        station.close();
    }
}
