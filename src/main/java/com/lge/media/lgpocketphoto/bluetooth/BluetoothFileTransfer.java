/*
 * Links to the printer over Bluetooth for the older screens and sends a photo to it.
 * checkBluetooth turns Bluetooth on if needed and then picks the device: the given MAC address,
 * paired devices whose names match PRINTER_NAMES, or devices found by discovery. Each outcome is
 * sent as a broadcast within the app, prefixed by mActions. The screen then calls startTransfer,
 * which pushes the file over an RFCOMM socket as OBEX packets on a worker thread and reports
 * progress through mHandler. At most one BroadcastReceiver is registered at a time, and mStop and
 * mSocket are shared between the worker thread and the cancel methods.
 */
package com.lge.media.lgpocketphoto.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lge.media.lgpocketphoto.print.PrintManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The old screens' Bluetooth link to the printer: turns Bluetooth on, finds the printer (the one an
 * NFC tag named, a paired one, or one found by discovery) and tells the screen through broadcasts,
 * then pushes the photo over OBEX Object Push, reporting to the PrintManager handler.
 * The settings screen (setting = true) only uses the device selection, under its own action names.
 */
public class BluetoothFileTransfer {
    private static final String LOG_TAG = "BluetoothFileTransfer";
    /**
     * Service UUID used to open both the secure and the insecure socket.
     */
    private static final UUID OPP_UUID = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");
    private static final String PRINT_ACTIONS = "com.lge.media.lgpocketphoto.print.action.";
    private static final String SETTING_ACTIONS = "com.lge.media.lgpocketphoto.action.";
    private static final String[] PRINTER_NAMES = {"PocketPhoto", "Pocket Photo", "PD2", "PC389", "Print"};
    /**
     * Tags of the application parameters sent with the PUT. Each parameter is written as tag,
     * length 1, one byte of value.
     */
    private static final byte PARAM_PRINT_MODE = 0x01;
    private static final byte PARAM_COPIES = 0x02;

    public BluetoothAdapter mBtAdapter;

    private final Context mContext;
    private final Uri mUri;
    private final Handler mHandler;
    private final String mActions;
    /**
     * When set before checkBluetooth, the device search is skipped and this address is used.
     * transfer() always connects to it.
     */
    private String mMacAddr;
    private final ArrayList<String> mFoundAddrs = new ArrayList<String>();
    private final ArrayList<String> mFoundNames = new ArrayList<String>();
    private BroadcastReceiver mReceiver = null;
    private BluetoothSocket mSocket = null;
    /**
     * Volatile because the cancel methods set it on the caller's thread while transfer() reads it
     * on the worker thread.
     */
    private volatile boolean mStop = false;

    public BluetoothFileTransfer(Context context, String mac, Uri uri, Handler handler) {
        this(context, mac, uri, handler, false);
    }

    public BluetoothFileTransfer(Context context, Uri uri, Handler handler) {
        this(context, null, uri, handler, false);
    }

    public BluetoothFileTransfer(Context context, String mac, Uri uri, Handler handler, boolean setting) {
        mContext = context;
        mMacAddr = mac;
        mUri = uri;
        mHandler = handler;
        mActions = setting ? SETTING_ACTIONS : PRINT_ACTIONS;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public String getMacAddr() {
        return mMacAddr;
    }

    public void setMacAddr(String mac) {
        mMacAddr = mac;
    }

    private void broadcast(Intent intent) {
        // Restricting the broadcast to this app's package keeps the device lists and status inside
        // the app.
        mContext.sendBroadcast(intent.setPackage(mContext.getPackageName()));
    }

    private void listen(BroadcastReceiver receiver, String... actions) {
        // Unregisters any previous receiver first, so only one receiver is ever active.
        unlisten();
        mReceiver = receiver;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        mContext.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void unlisten() {
        if (mReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private static boolean isPrinter(String name) {
        for (String model : PRINTER_NAMES) {
            // Matches on part of the name. A device whose name includes any listed model counts,
            // and a null name never does.
            if (name != null && name.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns Bluetooth on when it is off, then looks for the printer.
     */
    public void checkBluetooth() {
        if (mBtAdapter == null) {
            Log.d(LOG_TAG, "no Bluetooth");
            return;
        }
        if (mBtAdapter.isEnabled()) {
            findDevice();
            return;
        }
        listen(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Once Bluetooth is on, the receiver is removed before the search starts, so
                // findDevice's own listen() does not stack receivers.
                if (state == BluetoothAdapter.STATE_ON) {
                    unlisten();
                    broadcast(new Intent(mActions + "BLUETOOTH_ON"));
                    findDevice();
                } else if (state == BluetoothAdapter.STATE_OFF && intent.getIntExtra(
                        BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1) == BluetoothAdapter.STATE_TURNING_ON) {
                    unlisten();
                    // Going from TURNING_ON back to OFF means enabling failed, and the screen gets
                    // a connect failure.
                    broadcast(new Intent(mActions + "BT_DEVICE_CONNECT_FAIL"));
                }
            }
        }, BluetoothAdapter.ACTION_STATE_CHANGED);
        // If enable() refuses at once, no state change will follow, so the receiver is removed and
        // failure is reported here.
        if (!mBtAdapter.enable()) {
            unlisten();
            broadcast(new Intent(mActions + "BT_DEVICE_CONNECT_FAIL"));
        }
    }

    private void findDevice() {
        if (mMacAddr != null) {
            BluetoothDevice device = mBtAdapter.getRemoteDevice(mMacAddr);
            // A known address skips the name check. The broadcast only tells whether it is paired,
            // with its name when it is.
            boolean paired = mBtAdapter.getBondedDevices().contains(device);
            PrintManager.getInstance().setManagerState(paired ? PrintManager.PrintStatus.CONNECTING_PAIRED_DEVICE
                    : PrintManager.PrintStatus.CONNECTING_BT_DEVICE);
            Intent intent = new Intent(mActions + "BT_DEVICE_FOUNDED");
            intent.putExtra("paired_device", paired);
            if (paired) {
                intent.putExtra("paired_device_name", device.getName());
            }
            broadcast(intent);
            return;
        }
        mFoundAddrs.clear();
        mFoundNames.clear();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            if (isPrinter(device.getName())) {
                mFoundAddrs.add(device.getAddress());
                mFoundNames.add(device.getName());
            }
        }
        if (mFoundAddrs.isEmpty()) {
            // With no paired printer, discovery looks for unpaired ones. Otherwise the paired
            // matches are offered for the user to choose.
            startDiscovery();
        } else {
            selectDevice(true);
        }
    }

    private void selectDevice(boolean paired) {
        PrintManager.getInstance().setManagerState(paired ? PrintManager.PrintStatus.CONNECTING_PAIRED_DEVICE
                : PrintManager.PrintStatus.CONNECTING_BT_DEVICE);
        Intent intent = new Intent(mActions + "BT_DEVICE_SELECT");
        // Copies are sent, so later clears of the lists do not change the intent's extras.
        intent.putStringArrayListExtra("dev_list", new ArrayList<String>(mFoundAddrs));
        intent.putStringArrayListExtra("dev_name", new ArrayList<String>(mFoundNames));
        intent.putExtra("paired_device", paired);
        broadcast(intent);
    }

    /**
     * Searches for printers nearby; without one the screen is asked to offer the Bluetooth settings.
     */
    public void startDiscovery() {
        mFoundAddrs.clear();
        mFoundNames.clear();
        PrintManager.getInstance().setManagerState(PrintManager.PrintStatus.BLUETOOTH_SEARCHING);
        listen(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Duplicates by address are ignored, because discovery can report the same
                    // device more than once.
                    if (device != null && isPrinter(device.getName()) && !mFoundAddrs.contains(device.getAddress())) {
                        mFoundAddrs.add(device.getAddress());
                        mFoundNames.add(device.getName());
                    }
                    return;
                }
                // Only two actions are registered, so any other action here means discovery
                // finished.
                unlisten();
                PrintManager.getInstance().unsetManagerState(PrintManager.PrintStatus.BLUETOOTH_SEARCHING);
                if (mFoundAddrs.isEmpty()) {
                    // With nothing found, the screen is asked to open the Bluetooth settings
                    // instead of a device list.
                    broadcast(new Intent(mActions + "LAUNCH_SETTING"));
                } else {
                    selectDevice(false);
                }
            }
        }, BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mBtAdapter.startDiscovery();
    }

    public void cancelBT_Search() {
        unlisten();
        mBtAdapter.cancelDiscovery();
        PrintManager.getInstance().unsetManagerState(PrintManager.PrintStatus.BLUETOOTH_SEARCHING);
        // Reports a connect failure with arg1 = 1, the same value transfer() uses when the user
        // stopped it.
        send(PrintManager.BLUETOOTH_SOCKET_CONNECT_FAIL, 1, 0);
    }

    public void cancelBT_Connecting() {
        mStop = true;
        // Closing the socket makes a blocking connect or read on the worker thread throw, which
        // ends transfer().
        closeSocket();
    }

    public void stopTransfer() {
        mStop = true;
        closeSocket();
    }

    private void closeSocket() {
        // Read into a local once, because the worker thread can set mSocket to null at the same
        // time.
        BluetoothSocket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(LOG_TAG, "close: " + e);
            }
        }
    }

    private void send(int what, int arg1, int arg2) {
        if (mHandler != null) {
            mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
        }
    }

    /**
     * Pushes the photo to the printer on its own thread: OBEX CONNECT, PUT of the JPEG with the print
     * mode and copies as application parameters, DISCONNECT.
     */
    public void startTransfer(final boolean paired) {
        // mStop is cleared before the thread starts, so a stop from an earlier transfer does not
        // cancel this one.
        mStop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(paired);
            }
        }, "OldOppPush").start();
    }

    private void transfer(boolean paired) {
        BluetoothDevice device = mBtAdapter.getRemoteDevice(mMacAddr);
        try {
            // Paired printers use an authenticated socket, and devices found by discovery use an
            // insecure one.
            mSocket = paired ? device.createRfcommSocketToServiceRecord(OPP_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(OPP_UUID);
            mSocket.connect();
        } catch (IOException e) {
            Log.d(LOG_TAG, "connect failed: " + e);
            // On failure, the channel remembered for this device is removed, and arg1 tells the
            // screen whether a cancel caused it: 1 for a cancel, 0 otherwise.
            BluetoothOppPreference.getInstance(mContext).removeChannel(device, 0x1105);
            send(PrintManager.BLUETOOTH_SOCKET_CONNECT_FAIL, mStop ? 1 : 0, 0);
            return;
        }
        send(PrintManager.BLUETOOTH_SOCKET_CONNECTED, 0, 0);
        try {
            File file = new File(mUri.getPath());
            byte[] data = ObexHelper.readFile(file);
            InputStream in = mSocket.getInputStream();
            OutputStream out = mSocket.getOutputStream();
            // Returns the maximum packet size the two sides agreed on during CONNECT, which limits
            // each chunk below.
            int max = ObexHelper.connect(in, out);
            byte[] params = {PARAM_PRINT_MODE, 1, (byte) PrintManager.mTempPrintMode, PARAM_COPIES, 1, (byte) PrintManager.mMultiple};
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            headers.write(ObexHelper.textHeader(ObexHelper.HEADER_NAME, file.getName()));
            headers.write(ObexHelper.asciiHeader(ObexHelper.HEADER_TYPE, "image/jpeg"));
            headers.write(ObexHelper.intHeader(ObexHelper.HEADER_LENGTH, data.length));
            headers.write(ObexHelper.header(ObexHelper.HEADER_APP_PARAMETERS, params));
            int offset = 0;
            boolean last = false;
            for (boolean first = true; !last; first = false) {
                byte[] head = first ? headers.toByteArray() : new byte[0];
                // The 6 covers the opcode plus packet length and the body header id plus its
                // length. With max 1000, 100 bytes of headers and 2000 bytes of data, the chunks
                // are 894, 994 and finally 112 bytes.
                int n = Math.min(data.length - offset, max - 6 - head.length);
                // An empty file gives n = 0 and last = true on the first pass, so a single final
                // PUT with an empty end-of-body is sent.
                last = offset + n >= data.length;
                ObexHelper.writePacket(out, last ? ObexHelper.OP_PUT_FINAL : ObexHelper.OP_PUT, head,
                        ObexHelper.header(last ? ObexHelper.HEADER_END_OF_BODY : ObexHelper.HEADER_BODY,
                                Arrays.copyOfRange(data, offset, offset + n)));
                offset += n;
                byte[] answer = ObexHelper.readPacket(in);
                if (first) {
                    // Sent once, after the first answer is read but before it is checked, with
                    // arg1 = 1 when a stop was requested.
                    send(PrintManager.BLUETOOTH_SEND_FIRST_PACKET, mStop ? 1 : 0, 0);
                }
                // Every packet but the last must be answered with CONTINUE and the last with OK.
                // Anything else, or no answer, aborts as a send failure.
                if (answer == null || ObexHelper.code(answer) != (last ? ObexHelper.RSP_OK : ObexHelper.RSP_CONTINUE)) {
                    throw new IOException("OBEX put refused");
                }
                // Progress as bytes sent so far over total bytes.
                send(PrintManager.BLUETOOTH_SEND_PACKET, offset, data.length);
                if (mStop) {
                    // A stop ends the push between packets without DISCONNECT. The finally block
                    // still closes the socket.
                    return;
                }
            }
            ObexHelper.writePacket(out, ObexHelper.OP_DISCONNECT);
            ObexHelper.readPacket(in);
            Log.d(LOG_TAG, "sent " + file + " to " + mMacAddr);
            send(PrintManager.BLUETOOTH_SEND_COMPLETE, 0, 0);
        } catch (IOException e) {
            Log.d(LOG_TAG, "push failed: " + e);
            if (!mStop) {
                // A failure caused by a stop is not reported as a send failure.
                send(PrintManager.BLUETOOTH_SEND_FAIL, PrintManager.USB_SEND_FAIL, 0);
            }
        } finally {
            closeSocket();
            // Cleared after closing, so later cancel calls find no socket to close.
            mSocket = null;
        }
    }
}
