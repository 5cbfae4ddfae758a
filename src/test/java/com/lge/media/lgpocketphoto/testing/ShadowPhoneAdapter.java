package com.lge.media.lgpocketphoto.testing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** The phone's Bluetooth adapter: keeps the RFCOMM services the app listens on, so printers can reach them. */
@Implements(BluetoothAdapter.class)
public class ShadowPhoneAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        PrinterHost.listening(uuid, server);
        return server;
    }

    @Resetter
    public static void reset() {
        ShadowBluetoothAdapter.reset();
        PrinterHost.reset();
    }
}
