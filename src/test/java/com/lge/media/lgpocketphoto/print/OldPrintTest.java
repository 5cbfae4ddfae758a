/*
 * Robolectric tests for the print flow. printScreen puts one photo in the DCIM Camera album, opens
 * the frame view, taps print and returns the PrintActivity; it also sets mPhoto. The first test
 * sends the photo to a fake Bluetooth printer. The other two connect a USB station client to a
 * loopback socket. One replays the framed USB exchange for two jobs, and one checks that the print
 * screen opens again after the socket drops.
 */
package com.lge.media.lgpocketphoto.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.lge.media.lgpocketphoto.AlbumActivityTest;
import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.HostMediaStore;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingActivity;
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

    /**
     * Set only by printScreen, so a test must call it before reading the photo's bytes.
     */
    private File mPhoto;

    /** The camera album holds a photo, shown in the old photo view; its print button opens the print screen. */
    private PrintActivity printScreen() throws Exception {
        AlbumActivityTest.lowerCaseStorage();
        HostMediaStore.install();
        mPhoto = AlbumActivityTest.addPhoto(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "beach.jpg");
        // Index 0 is the position of the single photo added just above.
        host.start(new Intent(RuntimeEnvironment.getApplication(), FrameViewActivity.class).putExtra("index", 0));
        host.top().findViewById(R.id.idPrint).performClick();
        host.drive(1000);
        return host.top(PrintActivity.class);
    }

    /** The app is launched over USB and a USB station client connects to its server socket. */
    private Socket connectStation() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lge.media.lgpocketphoto.print.action.LAUNCH"));
        // The driven time lets the app start listening on port 38400 before the socket below
        // connects.
        host.drive(500);
        Socket station = new Socket("127.0.0.1", 38400);
        host.until(() -> PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED), 5000);
        return station;
    }

    @Test
    public void aPhotoPrintedOverBluetoothReachesThePrinter() throws Exception {
        PocketPhotoPrinter printer = PrinterHost.addPrinter("LG PD239", MAC);
        printScreen().findViewById(R.id.idConfirm).performClick();
        // The test waits for exactly one job, then requires the JPEG to match the file byte for
        // byte.
        host.until(() -> printer.getJobs().size() == 1, 10000);
        assertArrayEquals(Files.readAllBytes(mPhoto.toPath()), printer.getJobs().get(0).jpeg);
        assertEquals(1, printer.getJobs().get(0).copies);
    }

    @Test
    public void aUsbStationClientGetsTheStatusAndJobFramesAndTheHiddenTestPrint() throws Exception {
        PrintActivity screen = printScreen();
        Socket station = connectStation();
        screen.findViewById(R.id.idConfirm).performClick();

        // the station takes two jobs: the photo, then the old settings' hidden test file; it acknowledges each packet
        ByteArrayOutputStream[] received = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        byte[][] frames = new byte[4][]; // the status and job frames of each job
        // The client reads with blocking calls, so it runs on its own thread while the test thread
        // keeps driving the app through host.until.
        Thread client = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(station.getInputStream());
                OutputStream out = station.getOutputStream();
                for (int job = 0; job < 2; job++) {
                    frames[2 * job] = new byte[9];
                    in.readFully(frames[2 * job]);
                    // This fixed 9-byte reply answers each status frame, and the one after the job
                    // frame answers that frame.
                    out.write(new byte[] {0x1b, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00});
                    frames[2 * job + 1] = new byte[12];
                    in.readFully(frames[2 * job + 1]);
                    out.write(new byte[] {0x1b, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00});
                    byte[] header = new byte[8];
                    // Each data packet starts with an 8-byte header. Byte 3 equal to 0x01 marks
                    // data, and bytes 4 to 7 hold the length, read big-endian by ByteBuffer. For
                    // example, 00 00 04 00 reads 1024 bytes. The first header whose byte 3 differs
                    // ends the job.
                    for (in.readFully(header); header[3] == 0x01; in.readFully(header)) {
                        byte[] data = new byte[java.nio.ByteBuffer.wrap(header, 4, 4).getInt()];
                        in.readFully(data);
                        received[job].write(data);
                        out.write(new byte[] {0x1f, 0x1f, 0x1f});
                    }
                    in.readByte();
                    out.write(new byte[] {0x1b, 0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00});
                }
            } catch (Exception e) {
                // This is thrown on the client thread, so the test sees the failure only through
                // its own waits and checks.
                throw new AssertionError(e);
            }
        });
        client.start();
        byte[] jpeg = Files.readAllBytes(mPhoto.toPath());
        host.until(() -> received[0].size() == jpeg.length, 10000);
        assertArrayEquals(new byte[] {0x1b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00}, frames[0]);
        // The last two bytes carry the low 16 bits of the JPEG length. For example, 70000 is
        // 0x11170, so the bytes are 0x11 and 0x70.
        assertArrayEquals(new byte[] {0x1b, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x04, 0, 0, (byte) (jpeg.length >> 8), (byte) jpeg.length},
                frames[1]);
        assertArrayEquals(jpeg, received[0].toByteArray());

        // three quick taps on the old settings' hidden spot print its test file
        File hidden = new File(Environment.getExternalStorageDirectory(), "PD221/Pocket_Photo.svc");
        hidden.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING fails if the hidden file already exists.
        Files.copy(new File("src/test/resources/photos/forest.jpg").toPath(), hidden.toPath());
        SettingActivity setting = (SettingActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        for (int i = 0; i < 3; i++) setting.findViewById(R.id.idHidden).performClick();
        // The client ends after its reply to the second job, so its exit means both jobs were
        // fully received.
        host.until(() -> !client.isAlive(), 10000);
        assertArrayEquals(Files.readAllBytes(hidden.toPath()), received[1].toByteArray());
        station.close();
    }

    @Test
    public void thePrintScreenOpensAgainAfterTheUsbStationIsUnplugged() throws Exception {
        printScreen();
        Socket station = connectStation();
        station.close();
        // Closing the station's socket should take the manager back from USB_CONNECTED to
        // USB_PLUGGED.
        host.until(() -> PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_PLUGGED), 5000);

        // This repeats printScreen's navigation without adding a photo again. The test has no
        // assertion of its own and relies on host.top finding a PrintActivity.
        host.start(new Intent(RuntimeEnvironment.getApplication(), FrameViewActivity.class).putExtra("index", 0));
        host.top().findViewById(R.id.idPrint).performClick();
        host.drive(1000);
        host.top(PrintActivity.class);
    }
}
