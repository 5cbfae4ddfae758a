package com.lge.media.lgpocketphoto.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lge.pocketphoto.printer.PocketPhotoPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Plays the phone's Bluetooth host for the stand-in printers (stubs/ PocketPhotoPrinter): a printer added here
 * is in range (discovery finds it) and bonded unless asked otherwise, every RFCOMM socket the app opens to it is
 * served by it, and it can reach the services the app listens on. Needs the shadows ShadowPrinterDevice and ShadowPhoneAdapter (robolectric.properties).
 */
public final class PrinterHost {
    /**
     * All three maps are static and keyed by address or service UUID. They persist across tests
     * until reset, which ShadowPhoneAdapter's resetter calls.
     */
    private static final Map<String, PocketPhotoPrinter> sPrinters = new ConcurrentHashMap<>();
    private static final Map<String, BluetoothDevice> sDevices = new ConcurrentHashMap<>();
    private static final Map<UUID, BluetoothServerSocket> sServices = new ConcurrentHashMap<>();
    /**
     * Raised at each reset. Links made earlier notice the change and end their reads, so printer
     * threads from an earlier test stop. It is volatile because link threads read it.
     */
    private static volatile int sGeneration = 0;

    private PrinterHost() {
    }

    /** A printer that is switched on and bonded with the phone; Bluetooth is switched on. */
    public static PocketPhotoPrinter addPrinter(String name, String address) {
        return addPrinter(name, address, true);
    }

    /** A printer that is switched on and in range (found by discovery), bonded with the phone or not. */
    public static PocketPhotoPrinter addPrinter(String name, String address, boolean bonded) {
        BluetoothDevice device = addDevice(name, address, bonded);
        PocketPhotoPrinter printer = new PocketPhotoPrinter(name, address);
        // The printer reaches only services the app is listening on (recorded through
        // listening()); any other UUID throws IOException.
        printer.setPhone(uuid -> {
            BluetoothServerSocket server = sServices.get(uuid);
            if (server == null) throw new IOException("the phone offers no service " + uuid);
            // deviceConnected hands a socket to the app's accept(), and the printer gets that
            // socket's far end.
            return link(shadowOf(server).deviceConnected(device));
        });
        // A second printer with the same address replaces the first.
        sPrinters.put(address, printer);
        return printer;
    }

    /** A Bluetooth device in range (found by discovery), bonded with the phone or not; Bluetooth is switched on. */
    public static BluetoothDevice addDevice(String name, String address, boolean bonded) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        if (bonded) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            // The existing bonded set is copied and extended, so devices bonded earlier stay
            // bonded.
            Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
            devices.add(device);
            shadowAdapter.setBondedDevices(devices);
        }
        sDevices.put(address, device);
        return device;
    }

    /** Lets the app bind these services, as Android creates a service for its first binding. */
    @SafeVarargs
    public static void bindServices(Class<? extends Service>... types) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : types) {
            // The service is created once, and its onBind result is handed to every bind with this
            // intent.
            Service service = Robolectric.buildService(type).create().get();
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // Measured on the wall clock. A condition that already holds returns after a single idle;
        // otherwise AssertionError is thrown after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            sleep();
        }
    }

    /** The phone's view of a device added here (its name, address, bond). */
    public static BluetoothDevice device(String address) {
        return sDevices.get(address);
    }

    static Collection<BluetoothDevice> inRange() {
        return sDevices.values();
    }

    static BluetoothSocket connect(BluetoothDevice device, UUID uuid) {
        // The socket is created without a constructor, so mDevice is set by reflection for the app
        // to see the remote device.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        org.robolectric.util.ReflectionHelpers.setField(socket, "mDevice", device);
        PocketPhotoPrinter printer = sPrinters.get(device.getAddress());
        if (printer == null) {
            // no device answers: connect() fails on a closed shadow socket
            shadowOf(socket).setConnectException(new IOException("host is down"));
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        } else {
            PocketPhotoPrinter.Link link = link(socket);
            // Each connection is served on its own daemon thread.
            start(() -> printer.serve(uuid, link));
        }
        return socket;
    }

    static void listening(UUID uuid, BluetoothServerSocket server) {
        sServices.put(uuid, server);
    }

    static void reset() {
        sPrinters.clear();
        sDevices.clear();
        sServices.clear();
        sGeneration++;
    }

    // the far end of a shadow socket: reads what the app wrote, writes what the app reads
    private static PocketPhotoPrinter.Link link(BluetoothSocket socket) {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // Captured now so that a later reset ends this link's reads.
        int generation = sGeneration;
        InputStream in = new InputStream() {
            private final long mStart = System.currentTimeMillis();
            private boolean mConnected;

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                // Returns -1 at the end of the stream; otherwise the byte as 0 to 255.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            // polls: a piped read fails once the app thread that wrote last has ended; a writer waiting for
            // room in the pipe is woken at once (a piped read only wakes it when it has to wait itself)
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (true) {
                    if (sink.available() > 0) {
                        int n = sink.read(b, off, len);
                        synchronized (sink) {
                            sink.notifyAll();
                        }
                        return n;
                    }
                    // mConnected latches once the app connects. After that, a disconnect ends the
                    // stream; before any connect, the stream ends after 10 s.
                    mConnected |= socket.isConnected();
                    boolean gone = mConnected ? !socket.isConnected() : System.currentTimeMillis() - mStart > 10000;
                    // An interrupt while sleeping also ends the stream.
                    if (gone || generation != sGeneration || !sleep()) return -1;
                }
            }
        };
        // one long-lived writer thread, so the app's reads don't see the writer end as dead
        BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        start(() -> {
            try {
                // An empty array is the end marker that close() queues. Zero-length writes are
                // never queued, so they cannot end the stream early.
                for (byte[] b = queue.take(); b.length > 0; b = queue.take()) {
                    feeder.write(b);
                    feeder.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the app side is gone
            }
            try {
                feeder.close();
            } catch (IOException ignored) {
            }
        });
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // The bytes are copied because the caller may reuse its buffer once write returns.
                if (len > 0) queue.add(Arrays.copyOfRange(b, off, off + len));
            }

            @Override
            public void close() {
                queue.add(new byte[0]);
            }
        };
        return new PocketPhotoPrinter.Link(in, out);
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "PrinterLink");
        // Daemon threads do not keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns false when interrupted, so waiting loops stop.
     */
    private static boolean sleep() {
        try {
            Thread.sleep(2);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
