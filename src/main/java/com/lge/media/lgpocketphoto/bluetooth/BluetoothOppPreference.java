package com.lge.media.lgpocketphoto.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Remembered RFCOMM channels of the remote services (device address + service UUID16), kept in
 * shared preferences. A failed connection forgets the channel so the next try looks it up again.
 */
public class BluetoothOppPreference {
    private static final String LOG_TAG = "BluetoothOppPreference";
    private static final String CHANNEL_PREFERENCES = "btopp_channels";

    private static BluetoothOppPreference mInstance = null;

    private final SharedPreferences mChannelPreference;

    private BluetoothOppPreference(Context context) {
        mChannelPreference = context.getApplicationContext()
                .getSharedPreferences(CHANNEL_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized BluetoothOppPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BluetoothOppPreference(context);
        }
        return mInstance;
    }

    public void removeChannel(BluetoothDevice remoteDevice, int uuid) {
        String key = remoteDevice.getAddress() + "_" + Integer.toHexString(uuid);
        Log.d(LOG_TAG, "removeChannel " + key);
        mChannelPreference.edit().remove(key).apply();
    }
}
