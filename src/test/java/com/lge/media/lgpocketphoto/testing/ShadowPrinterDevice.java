/*
 * Shadows BluetoothDevice so that each RFCOMM socket the app creates comes from
 * PrinterHost.connect for this device and UUID.
 */
package com.lge.media.lgpocketphoto.testing;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** A remote Bluetooth device whose RFCOMM sockets lead to the stand-in printer of its address (PrinterHost). */
@Implements(BluetoothDevice.class)
public class ShadowPrinterDevice extends ShadowBluetoothDevice {
    /**
     * The device this shadow belongs to, injected by Robolectric.
     */
    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        // PrinterHost returns a socket served by the printer at this address, or one whose connect
        // fails when no printer has that address.
        return PrinterHost.connect(mDevice, uuid);
    }

    @Resetter
    public static void reset() {
        ShadowBluetoothDevice.reset();
    }
}
