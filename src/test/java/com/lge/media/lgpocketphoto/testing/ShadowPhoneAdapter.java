/*
 * Extends Robolectric's Bluetooth adapter shadow: startDiscovery broadcasts the start, sends one
 * ACTION_FOUND per device PrinterHost has in range and schedules its own end on the main looper.
 * cancelDiscovery sends the finish broadcast, and RFCOMM listeners are handed to PrinterHost.
 */
package com.lge.media.lgpocketphoto.testing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The phone's Bluetooth adapter: keeps the RFCOMM services the app listens on, so printers can reach them,
 * and discovers the devices in range (PrinterHost) with the broadcasts Android sends.
 */
@Implements(BluetoothAdapter.class)
public class ShadowPhoneAdapter extends ShadowBluetoothAdapter {
    private static final long INQUIRY_MILLIS = 12000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field so that removeCallbacks finds the same Runnable that was posted.
     */
    private final Runnable mInquiryEnd = this::cancelDiscovery;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        // The base call comes first so that isDiscovering holds when the timed end or a cancel
        // checks it.
        super.startDiscovery();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (BluetoothDevice device : PrinterHost.inRange()) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_NAME, device.getName()));
        }
        // Ends discovery after INQUIRY_MILLIS unless it is cancelled first.
        mHandler.postDelayed(mInquiryEnd, INQUIRY_MILLIS);
        return true;
    }

    @Implementation
    @Override
    protected boolean cancelDiscovery() {
        // Acts only while discovering, so a second cancel, or one after the timed end, sends no
        // extra FINISHED.
        if (isDiscovering()) {
            mHandler.removeCallbacks(mInquiryEnd);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        return super.cancelDiscovery();
    }

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        PrinterHost.listening(uuid, server);
        return server;
    }

    @Resetter
    public static void reset() {
        // Clears the base shadow's state and every printer, device and service kept in
        // PrinterHost.
        ShadowBluetoothAdapter.reset();
        PrinterHost.reset();
    }
}
