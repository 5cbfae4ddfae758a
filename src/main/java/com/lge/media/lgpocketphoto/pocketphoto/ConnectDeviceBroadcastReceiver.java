/*
 * Tracks the printer's Bluetooth link and reacts to USB and app lifecycle broadcasts. When the
 * adapter turns off, or a device whose name passes isPocketPhotoDevice disconnects, it resets
 * connect_mac, stamps the disconnect time, clears the connected device and firmware models in the
 * PocketPhotoDoc singleton, removes the notification, notifies listeners and sends a
 * BT__DEVICE_DISCONNECTED broadcast. On an ACL connect of a matching device it only stores that
 * device's address. USB and lifecycle actions go to onPlug or onUnPlug, which only read
 * DataParseHelper's USB flag.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.utill.DialogUtils;

public class ConnectDeviceBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "CDBReceiver";

    /**
     * Only logs, and only when DataParseHelper reports no USB connection and the platform is below
     * API 17; any exception from the helper is swallowed.
     */
    private void onPlug(Context context) {
        try {
            if (!DataParseHelper.getInstance().isUSBConnected()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Log.d(LOG_TAG, "USB_STATE ON");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the USB flag but changes no state; exceptions are swallowed.
     */
    private void onUnPlug(Context context) {
        try {
            if (DataParseHelper.getInstance().isUSBConnected()) {
                // No action is taken on unplug.
            }
        } catch (Exception e) {

        }
    }

    /**
     * Case-sensitive substring match, so "Pocket Photo" and "PocketPhoto" are listed separately,
     * and a name such as "X PD239 Y" matches through "PD239"; names containing the literal text
     * "null" also match. A null name throws NullPointerException, which the callers' catch blocks
     * absorb, so unnamed devices are ignored.
     */
    public boolean isPocketPhotoDevice(String deviceName) {
        return (deviceName.contains("null") || deviceName.contains("Print") || deviceName
                .contains("PocketPhoto") || deviceName.contains("Pocket Photo")
                || deviceName.contains("PD221") || deviceName.contains("PD233")
                || deviceName.contains("PD232") || deviceName.contains("PD238")
                || deviceName.contains("PD239") || deviceName.contains("PD241")
                || deviceName.contains("PD251") || deviceName.contains("PD261")
                || deviceName.contains("PD269") || deviceName.contains("PC389"));
    }

    /**
     * Returns null for a null context; callers chain edit() directly, so that case throws inside
     * their try blocks.
     */
    public SharedPreferences getPreferences(Context context) {
        SharedPreferences pref = null;
        if (context != null) {
            pref = context.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE);
        }
        return pref;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        @SuppressWarnings("unused")
        SharedPreferences pref = context.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE);
        String action = intent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The -1 default matches no case below, so a missing state extra does nothing.
            int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (extra) {
                // Off and turning-off share one cleanup, which only runs while PocketPhotoDoc
                // holds a connected device.
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    try {
                        DeviceModel connectDeviceItem = PocketPhotoDoc.getInstance()
                                .getConnectDeviceItem();
                        Log.d("BroadcastActions", "ACTION_STATE_CHANGED Bluetooth is Off : "
                                + connectDeviceItem);
                        if (connectDeviceItem != null) {
                            // commit writes synchronously, so the stored values are in place
                            // before in-memory state is cleared and other receivers get the
                            // broadcast.
                            SharedPreferences.Editor editer = getPreferences(context).edit();
                            editer.putString("connect_mac",
                                    "00:00:00:00:00:00");
                            editer.putLong("latest_disconnected_time",
                                    System.currentTimeMillis());
                            editer.commit();
                            // Models are cleared before notifyConnectDeviceInfo so listeners read
                            // the disconnected state, and before the broadcast so its receivers do
                            // too.
                            PocketPhotoDoc.getInstance().connectDeviceItem(null);
                            PocketPhotoDoc.getInstance().currentFWDataModel(null);
                            PocketPhotoManager.getInstance().removeNotification();
                            PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                            Intent btdeviceConnectFailIntent = new Intent(
                                    "com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED");
                            context.sendBroadcast(btdeviceConnectFailIntent);
                            PocketPhotoDoc.APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
                            // No toast while the app is at INTRO or PERMISSION.
                            if (!appPos.equals(PocketPhotoDoc.APP_POS.INTRO))
                            {
                                if (!appPos.equals(PocketPhotoDoc.APP_POS.PERMISSION)) {
                                    DialogUtils.showToast(R.string.toast_msg_device_connect_close);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // After any failure the device and firmware models are still cleared, even
                        // if the preferences, notification or broadcast steps were skipped.
                        e.printStackTrace();
                        PocketPhotoDoc.getInstance().connectDeviceItem(null);
                        PocketPhotoDoc.getInstance().currentFWDataModel(null);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d("BroadcastActions", "Bluetooth is on");
                    // Turning on only refreshes listeners; nothing here reconnects a device.
                    PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                    break;
            }
        } else {
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                try {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // On connect only the address is saved; PocketPhotoDoc is left untouched here.
                    if (isPocketPhotoDevice(device.getName())) {
                        Log.d(LOG_TAG, "ACTION_ACL_CONNECTED start");
                        SharedPreferences.Editor editer = getPreferences(context).edit();
                        editer.putString("connect_mac",
                                device.getAddress());
                        editer.commit();
                    }
                } catch (Exception e) {
                }

            } else {
                if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                    // A disconnect request is only logged; teardown waits for
                    // ACTION_ACL_DISCONNECTED.
                    Log.d(LOG_TAG, "ACTION_ACL_DISCONNECT_REQUESTED start");
                } else {
                    if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                        try {
                            BluetoothDevice device = intent
                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            Log.d(LOG_TAG, "ACTION_ACL_DISCONNECTED name: " + device.getName());
                            Log.d(LOG_TAG, "ACTION_ACL_DISCONNECTED context: " + context);

                            if (isPocketPhotoDevice(device.getName())) {
                                // connect_mac and the disconnect time are written for any device
                                // with a matching name, before the check that it was the last
                                // connected one.
                                SharedPreferences.Editor editer = getPreferences(context).edit();
                                editer.putString("connect_mac",
                                        "00:00:00:00:00:00");
                                editer.putLong(
                                        "latest_disconnected_time",
                                        System.currentTimeMillis());
                                editer.commit();

                                // 현재 디바이스가 실제 연결되었던것이 아니라면 처리 하지 않는다.
                                String last_address = getPreferences(context).getString(
                                        "latest_mac", null);
                                Log.d(LOG_TAG, "device.getAddress().toUpperCase(): "
                                        + device.getAddress().toUpperCase());
                                Log.d(LOG_TAG, "last_address: " + last_address);
                                // The device address is uppercased before comparing, so latest_mac
                                // matches only if stored in uppercase; a missing latest_mac yields
                                // null and equals returns false, so the in-memory teardown is
                                // skipped.
                                if (device.getAddress().toUpperCase()
                                        .equals(last_address)) {
                                    Log.d(LOG_TAG, "ACTION_ACL_DISCONNECTED start");
                                    PocketPhotoDoc.getInstance().connectDeviceItem(null);
                                    PocketPhotoDoc.getInstance().currentFWDataModel(null);
                                    PocketPhotoManager.getInstance().removeNotification();
                                    PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                                    Intent btdeviceConnectFailIntent = new Intent(
                                            "com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED");
                                    context.sendBroadcast(btdeviceConnectFailIntent);
                                    PocketPhotoDoc.APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
                                    // Here a null app position skips the toast instead of failing.
                                    if (appPos != null) {
                                        if (!appPos.equals(PocketPhotoDoc.APP_POS.INTRO)) {
                                            if (!appPos.equals(PocketPhotoDoc.APP_POS.PERMISSION)) {
                                                DialogUtils
                                                        .showToast(R.string.toast_msg_device_connect_close);
                                            }
                                        }
                                    }
                                    Log.d(LOG_TAG, "ACTION_ACL_DISCONNECTED end");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Same fallback as the adapter-off path: in-memory models are cleared
                            // on any exception.
                            PocketPhotoDoc.getInstance().connectDeviceItem(null);
                            PocketPhotoDoc.getInstance().currentFWDataModel(null);
                        }
                    } else {
                        // A missing "connected" extra defaults to false and is treated as an
                        // unplug.
                        if (action.equals("android.hardware.usb.action.USB_STATE")) {
                            boolean connected = intent.getBooleanExtra("connected", false);
                            if (connected) {
                                onPlug(context);
                            } else {
                                onUnPlug(context);
                            }
                        } else {
                            // Boot, the app's LAUNCH action and UMS_CONNECTED are compared
                            // case-insensitively except the boot action, and all route to onPlug.
                            if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                                    || action.equalsIgnoreCase("com.lge.media.lgpocketphoto.print.action.LAUNCH")
                                    || action.equalsIgnoreCase("android.intent.action.UMS_CONNECTED")) {
                                onPlug(context);
                            } else {
                                // DESTROY and UMS_DISCONNECTED route to onUnPlug; any other action
                                // falls through with no effect.
                                if (action.equalsIgnoreCase("com.lge.media.lgpocketphoto.print.action.DESTROY")
                                        || action.equalsIgnoreCase("android.intent.action.UMS_DISCONNECTED")) {
                                    onUnPlug(context);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
