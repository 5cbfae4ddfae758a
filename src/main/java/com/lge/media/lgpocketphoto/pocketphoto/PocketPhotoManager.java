/*
 * Keeps one shared controller for a photo printer reached over Bluetooth or a USB link. It
 * forwards connect, discovery, transfer, device-info and firmware calls to a PocketPhotoService
 * set through setService. When no service is set, it falls back to the default BluetoothAdapter or
 * a listener callback. Results come back as Messages to a private Handler, which the service
 * receives through connectDevice and startUSBServer; the handler updates a bit-flag state, records
 * the connected device in PocketPhotoDoc, and then either calls a pending result listener or
 * broadcasts one of the Action intents. The flag state keeps operations in order: connecting is
 * ignored while a connect flag is set, a USB send is skipped while USB_SENDING is set, and a
 * cancel acts only on the sending flag that is present.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IFWUpdateListener;
import com.lge.media.lgpocketphoto.utill.IPairedDeviceListener;
import com.lge.media.lgpocketphoto.utill.IResultListener;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.HashMap;

/**
 * Singleton: the constructor is private and the instance comes only from getInstance. The service,
 * the OPP service, the context and the pending result listener are static fields, so every caller
 * of the instance sees the same ones.
 */
public class PocketPhotoManager {
    private static final String LOG_TAG = "PocketPhotoManager";

    /**
     * Bit flags held together in mMangerState. Each nonzero value is a distinct power of two, so
     * several can be set at once; for example USB_PLUGGED|USB_CONNECTED gives 3. USB_DISCONNECTED
     * is 0, so it sets or tests no bit, and hasManagerState(USB_DISCONNECTED) is false whatever
     * the state.
     */
    public class Status {
        public static final int USB_DISCONNECTED = 0;
        public static final int USB_PLUGGED = 1;
        public static final int USB_CONNECTED = 2;
        public static final int USB_SENDING = 4;


        public static final int BLUETOOTH_SEARCHING = 8;
        public static final int CONNECTING_PAIRED_DEVICE = 16;
        public static final int CONNECTING_BT_DEVICE = 32;
        public static final int BLUETOOTH_SENDING = 64;
        public static final int SEND_COMPLETE = 128;

    }

    /**
     * Codes carried in the "error_type" extra of ACTION_SEND_FAIL. The handler itself produces
     * PRINT_CANCEL for a cancelled Bluetooth send and UNKNOWN when the USB link drops mid-send.
     * Other codes are passed through from the message.
     */
    public class Error {
        public static final int AVAILABLE = 0;
        public static final int BUSY = 1;
        public static final int JAM = 2;
        public static final int EMPTY = 3;
        public static final int WRONG_PAPER = 4;
        public static final int IMAGE_SEND_ERROR = 5;
        public static final int COVER_OPEN = 6;
        public static final int SYSTEM_ERROR = 7;
        public static final int LOW_BATTERY = 8;
        public static final int FAULT_BATTERY = 9;
        public static final int HIGH_TEMP = 10;
        public static final int LOW_TEMP = 11;
        public static final int SPP_COOLING_MODE = 12;
        public static final int FILE_SIZE_OVER = 13;
        public static final int REMOVE_PAPER = 14;
        public static final int RIBBON_JAM = 15;
        public static final int CAMERA_COVER_CLOSED = 16;
        public static final int OPP_COOLING_MODE = 22;
        public static final int UNKNOWN = 30;
        public static final int UPDATE_FAIL = 31;
        public static final int PRINT_CANCEL = 32;
        public static final int NOT_SUPPORT_FILE = 33;
        public static final int IMAGE_RECEIVE_ERROR = 34;
    }

    /**
     * Intent action strings that this class and its handler broadcast through the document's
     * context. Android receivers match these exact strings, so renaming one cuts off every
     * receiver registered for it. ACTION_SCREEN_OFF repeats the platform's screen-off action
     * rather than using the package prefix.
     */
    public class Action {
        public static final String ACTION_USB_CONNECTED = "com.lge.media.lgpocketphoto.print.action.USB_CONNECTED";
        public static final String ACTION_USB_DISCONNECTED = "com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED";

        public static final String ACTION_SEND_COMPLETED = "com.lge.media.lgpocketphoto.print.action.SEND_COMPLETED";
        public static final String ACTION_SEND_FAIL = "com.lge.media.lgpocketphoto.print.action.SEND_FAIL";
        public static final String ACTION_SEND_PACKET = "com.lge.media.lgpocketphoto.print.action.SEND_PACKET";
        public static final String ACTION_RESPONSE_COMPLETED = "com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED";
        public static final String ACTION_RESPONSE_FAIL = "com.lge.media.lgpocketphoto.print.action.RESPONSE_FAIL";

        public static final String ACTION_BLUETOOTH_DEVICE_FOUNDED = "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_FOUNDED";
        public static final String ACTION_BLUETOOTH_DEVICE_SELECT = "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_SELECT";
        public static final String ACTION_BLUETOOTH_DEVICE_CONNECTED = "com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED";
        public static final String ACTION_BLUETOOTH_DEVICE_DISCONNECTED = "com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED";
        public static final String ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL = "com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL";
        public static final String ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL = "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL";
        public static final String ACTION_LAUNCH = "com.lge.media.lgpocketphoto.print.action.LAUNCH";
        public static final String ACTION_DESTROY = "com.lge.media.lgpocketphoto.print.action.DESTROY";
        public static final String ACTION_LAUNCH_SETTING = "com.lge.media.lgpocketphoto.print.action.LAUNCH_SETTING";
        public static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        public static final String ACTION_OPP_SERVER_CONNECTED = "com.lge.media.lgpocketphoto.opp.server.connect.success";
        public static final String ACTION_OPP_SERVER_CONNECT_FAIL = "com.lge.media.lgpocketphoto.opp.server.connect.fail";
        public static final String ACTION_OPP_SERVER_RECEIVE_SUCCESS = "com.lge.media.lgpocketphoto.opp.server.receive.success";
        public static final String ACTION_OPP_SERVER_RECEIVE_FAIL = "com.lge.media.lgpocketphoto.opp.server.receive.fail";
        public static final String ACTION_OPP_SERVER_DISCONNECTED = "com.lge.media.lgpocketphoto.opp.server.disconnected";
        public static final String ACTION_OPP_SERVER_RECEIVE_START = "com.lge.media.lgpocketphoto.opp.server.receive.start";

    }

    private HashMap<String, DeviceModel> mConnectDeviceMap;

    /**
     * BT_CANCEL is compared with arg1 of a connect failure to skip the paired-device failure
     * broadcast. PRINT_SEND_CANCEL replaces a USB failure code after a user cancel. JOB_CANCEL is
     * the what of the message that cancelPhotoTransfer posts.
     */
    public static final int BT_CANCEL = 1;
    public static final int PRINT_SEND_CANCEL = 17;
    public static final int JOB_CANCEL = 70;
    public static final int SHUTTER_1SEC = 0x01;
    public static final int SHUTTER_3SEC = 0x03;
    public static final int SHUTTER_5SEC = 0x07;
    public static final int SHUTTER_10SEC = 0x0f;
    public static final int TIMEOUT_OFF = 0x00;
    public static final int TIMEOUT_3MIN = 0x04; // 3 minutes
    public static final int TIMEOUT_5MIN = 0x08; // 5 minutes
    public static final int TIMEOUT_10MIN = 0x0c; // 10 minutes

    public static final int UNSUPPORTED_IMAGE_FORMAT = 15;
    public static final int EXCESS_FILE_SIZE_OVER = 13;
    public static final int EXCESS_MEMORY_OVER = 18;

    /**
     * Option codes used as raw values. Several names share a value: MODE_AUTO, MODE_COLOR and
     * MODE_PAPER_FULL are all 0, and MODE_SEPIA, MODE_IMAGE_FULL and MODE_ON are all 1. A number
     * alone therefore doesn't tell which name was meant; the option it is set for decides.
     */
    public static final int MODE_AUTO = 0x00;
    public static final int MODE_COLOR = 0x00;
    public static final int MODE_PAPER_FULL = 0x00;

    public static final int MODE_SEPIA = 0x01;
    public static final int MODE_IMAGE_FULL = 0x01;
    public static final int MODE_ON = 0x01;

    public static final int MODE_MONO = 0x02;
    public static final int MODE_OFF = 0x02;


    // USB Station Mode Status
    public static final int USB_RESPONSE_TARGET_READY_IDLE = 0x00;
    /**
     * The handler's switch also uses some of these status values as message codes: READY_IDLE (0),
     * SET_DEVINFO_OK (0x0C), SET_DEVINFO_NOK (0x0D), CONNECTION_LOST (0x20) and CONNECT_EXCEPTION
     * (0x21). The other status values have no case there, so a message with one of them as what is
     * ignored.
     */
    public static final int USB_RESPONSE_TARGET_BUSY = 0x01;
    public static final int USB_RESPONSE_TARGET_JAM = 0x02;
    public static final int USB_RESPONSE_TARGET_EMPTY = 0x03;
    public static final int USB_RESPONSE_TARGET_WRONG_PAPER = 0x04;
    public static final int USB_RESPONSE_TARGET_DATA_ERROR = 0x05;

    public static final int USB_RESPONSE_TARGET_COVER_OPEN = 0x06;
    public static final int USB_RESPONSE_TARGET_SYSTEM_ERROR = 0x07;
    public static final int USB_RESPONSE_TARGET_BATTERY_LOW = 0x08;
    public static final int USB_RESPONSE_TARGET_BATTERY_FAULT = 0x09;
    public static final int USB_RESPONSE_TARGET_HIGH_TEMPERATURE = 0x0A;
    public static final int USB_RESPONSE_TARGET_LOW_TEMPERATURE = 0x0B;
    public static final int USB_RESPONSE_TARGET_COOLING_MODE = 0x16;

    public static final int USB_RESPONSE_SET_DEVINFO_OK = 0x0C;
    public static final int USB_RESPONSE_SET_DEVINFO_NOK = 0x0D;

    public static final int USB_CONNECTION_LOST = 0x20;
    public static final int USB_CONNECT_EXCEPTION = 0x21;
    public static final int USB_UNKNOWN_RESPONSE = 0x0E;

    // Handler messages


    public static final int USB_SERVER_LISTENING = 30;
    /**
     * These message codes share one number space with the status codes above. Every value that has
     * a case in handleMessage must differ from the others, since Java rejects duplicate case
     * labels. USB_SERVER_LISTENING has a case that does nothing.
     */
    public static final int USB_SOCKET_CONNECTED = 31;

    public static final int USB_SEND_PACKET = 40;
    public static final int USB_PACKET_RECEIVED = 41;
    public static final int USB_SEND_COMPLETE = 20;
    public static final int USB_SEND_FAIL = 21;

    // 50 ~ 59 : Actions for Bluetooth
    public static final int BLUETOOTH_SOCKET_CONNECTED = 50;
    public static final int BLUETOOTH_SOCKET_CONNECT_FAIL = 51;

    public static final int BLUETOOTH_SEND_PACKET = 60;
    public static final int BLUETOOTH_SEND_FIRST_PACKET = 61;
    public static final int BLUETOOTH_SEND_COMPLETE = 62;
    public static final int BLUETOOTH_SEND_FAIL = 63;
    public static final int BLUETOOTH_RESPONSE_SET_DEVINFO_OK = 64;
    public static final int BLUETOOTH_RESPONSE_SET_DEVINFO_NOT_OK = 65;
    /**
     * Fixed frames for the USB link. The final keyword fixes only the array reference, so writing
     * an element changes the frame for every user of the constant.
     */
    public static final byte[] USB_GET_DEVICE_INFO = { (byte) 0x1b, 0x00, 0x00, 0x01, 0x00,
            0x00, 0x00, 0x01, 0x00 };

    public static final byte[] USB_RESPONSE_DEVICE_INFO = { (byte) 0x1b, 0x01, 0x00, 0x01,
            0x00, 0x00, 0x00, 0x15 };

    public static final byte[] USB_SET_DEVICE_INFO = { (byte) 0x1b, 0x00, 0x00, 0x02, 0x00,
            0x00, 0x00, 0x01, 0x00 };

    public static final byte[] USB_RESPONSE_SET_DEVICE_INFO_OK = { (byte) 0x1b, 0x01,
            0x00, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00 };
    public static final byte[] USB_RESPONSE_SET_DEVICE_INFO_NOK = { (byte) 0x1b, 0x01,
            0x00, 0x02, 0x00, 0x00, 0x00, 0x01, 0x01 };

    public static final byte[] USB_GET_STATUS = { (byte) 0x1b, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x01, (byte) 0x00 };

    public static final byte[] USB_JOB_START = { (byte) 0x1b, 0x00, (byte) 0x01, 0x00,
            0x00, 0x00, 0x00, (byte) 0x04, 0x00, 0x00, 0x00, (byte) 0x00 };

    public static final byte[] USB_DATA_END = { (byte) 0x1b, 0x00, (byte) 0x01, 0x02,
            0x00, 0x00, 0x00, 0x01, 0x00 };

    public static final byte[] USB_PRINT_CANCEL = { (byte) 0x1b, 0x00, (byte) 0x01,
            0x02, 0x00, 0x00, 0x00, 0x01, 0x01 };
    public static final byte[] USB_RESPONSE_ACK = { (byte) 0x1b, 0x01, (byte) 0x01,
            0x00, 0x00, 0x00, 0x00, (byte) 0x01, 0x00 };
    public static final byte[] USB_RESPONSE_NACK = { (byte) 0x1b, 0x01, (byte) 0x01,
            0x00, 0x00, 0x00, 0x00, (byte) 0x01, 0x01 };
    public static final byte[] USB_RESPONSE_STATUS_RECEIVE_END_OK = { (byte) 0x1b,
            0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00 };
    public static final byte[] USB_RESPONSE_STATUS_RECEIVE_END_NOK = { (byte) 0x1b,
            0x01, 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x01 };
    public static final byte[] USB_RESPONSE_STATUS_CANCEL = { (byte) 0x1b, 0x01,
            (byte) 0x01, 0x02, 0x00, 0x00, 0x00, 0x01, 0x02 };

    public static final byte[] USB_RESPONSE_PACKET_RECEIVED = { 0x1f, 0x1f, 0x1f };
    /**
     * Public, static and not final, so any code can change this length at runtime, and later
     * readers see the new value.
     */
    public static int API_PACKET_LENGTH = 100;



    /**
     * API ids handed to PocketPhotoService.sendCommandDevice. requestDeviceInfo, requestImage and
     * sendDeviceInfo pass GET_DEVICE_INFO, GET_IMAGE_INFO and SET_DEVICE_INFO. The OK reply case
     * copies arg1 into the "api_id" extra of its broadcast.
     */
    public static final int API_PRINT_READY = 0;
    public static final int API_GET_DEVICE_INFO = 1;
    public static final int API_GET_IMAGE_INFO = 2;
    public static final int API_SET_DEVICE_INFO = 3;
    public static final int API_CANCEL = 4;
    public static final int API_UPGRADE_READY = 5;
    public static final int API_BULK_TRANSFER = 6;
    public static final int API_CAMERA_SHUTTER = 7;


    /**
     * Set by the JOB_CANCEL case, and only when a sending flag is present. The USB and Bluetooth
     * failure cases read it, rewrite the reported error to a cancel code and reset it to false.
     */
    public boolean mPrintCancel = false;

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PocketPhotoManager mManager = null;
    /**
     * Static and null until setService is called. Most methods below check it and, when it is
     * null, return, report a fallback value or call the listener's onCancel.
     */
    private static PocketPhotoService mService = null;
    private static Context mCtx = null;

    private static BluetoothOppService mOppServerService;

    private PocketPhotoManager() {
        mConnectDeviceMap = new HashMap<>();
        mConnectDeviceMap.clear();
    }

    /**
     * Passes the context from PocketPhotoDoc, which the private overload stores in mCtx on every
     * call.
     */
    public static PocketPhotoManager getInstance() {
        return getInstance(getContext());
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building one.
     * mCtx is overwritten on every call, even after the instance exists.
     */
    private static PocketPhotoManager getInstance(Context c){
        mCtx = c;
        if(mManager == null) {
            synchronized (PocketPhotoManager.class){
                if(mManager == null)
                    mManager = new PocketPhotoManager();
            }
        }
        return mManager;
    }

    private static  Context getContext(){
        return PocketPhotoDoc.getInstance().getContext();
    }

    public void addNotification(String deviceName) {
        if (mService == null) {
            return;
        }
        mService.addNotification(deviceName);
    }

    public void removeNotification() {
        if (mService == null) {
            return;
        }
        mService.removeNotification();
    }

    /**
     * Connection is judged only by whether PocketPhotoDoc holds a device model, not by any flag in
     * mMangerState.
     */
    public boolean isConnectedDevice() {
        DeviceModel devModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        return devModel != null;
    }

    /**
     * A null address falls back to the device address saved in preferences. Example: with a
     * connected model at address A, a null argument and saved address A give true, while saved
     * address B gives false. With no connected model the result is false whatever the address.
     */
    public boolean isConnectedDevice(String address) {
        DeviceModel devModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        String devAddress = address;
        if (devAddress == null) {
            devAddress = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
        }

        return (devModel != null && devModel.getAddress().equals(devAddress));
    }

    /**
     * All Status flags live in this one int. It starts at 0, meaning no flag is set.
     */
    private int mMangerState = Status.USB_DISCONNECTED;

    /**
     * True when any bit of the argument is set in the state, so a mask of several flags tests "any
     * of", not "all of". Example: with state 3 (PLUGGED|CONNECTED), hasManagerState(4) gives 3&4 =
     * 0, which is false, and hasManagerState(6) gives 2, which is true.
     */
    public boolean hasManagerState(int status){
        return (status & mMangerState) != 0;
    }

    /**
     * Clears only the given bits and leaves the rest. Clearing a bit that is not set has no
     * effect, so callers need not test the flag first.
     */
    public void unsetManagerState(int status){
        mMangerState &= ~status;
    }

    public void setManagerState(int status){
        mMangerState |= status;
    }

    public void setService(PocketPhotoService s) {
        mService = s;
    }

    public PocketPhotoService getService() {
        return mService;
    }

    public void setOppServerService(BluetoothOppService s) {
        mOppServerService = s;
    }

    public BluetoothOppService getOppServerService() {
        return mOppServerService;
    }

    /**
     * With no service, the state comes straight from the default BluetoothAdapter and is judged by
     * Utils.isBluetoothStateOn. With a service, the service decides.
     */
    public boolean isBluetoothStateOn() {
        if (mService == null) {
            int state = BluetoothAdapter.getDefaultAdapter().getState();
            return Utils.isBluetoothStateOn(state);
        } else {
            return mService.isBluetoothStateOn();
        }
    }

    /**
     * With no service nothing is switched on. The listener just receives the adapter's current
     * state once, and a null listener makes the call do nothing.
     */
    public void enabledBluetooth(Context context,
                                 IBluetoothStateListener listener) {
        if (mService == null) {
            int state = BluetoothAdapter.getDefaultAdapter().getState();
            if (listener != null) {
                listener.onBluetoothState(state);
            }
        } else {
            mService.enabledBluetooth(context, listener);
        }
    }

    /**
     * Same fallback as enabledBluetooth: with no service, the requested on value is ignored and
     * the listener receives the current adapter state.
     */
    public void switchBluetooth(Context context, boolean on, IBluetoothStateListener listener) {

        if (mService == null) {
            int state = BluetoothAdapter.getDefaultAdapter().getState();
            if (listener != null) {
                listener.onBluetoothState(state);
            }
        } else {
            mService.switchBluetooth(context, on, listener);
        }
    }

    /**
     * With no service the listener receives null rather than an empty result, so it must handle
     * null.
     */
    public void pairedDevices(IPairedDeviceListener listener) {

        if (mService == null) {
            if (listener != null) {
                listener.onPairedResult(null);
            }
        } else {
            mService.pairedDevices(listener);
        }
    }

    public boolean isDiscoveryDevices() {
        if (mService == null) {
            return BluetoothAdapter.getDefaultAdapter().isDiscovering();
        } else {
            return mService.isDiscoveryDevices();
        }
    }

    /**
     * With no service this does not start a scan; it only returns whether the adapter is already
     * scanning. A true result from either path sets BLUETOOTH_SEARCHING, which
     * cancelDiscoveryDevices or finishDiscoveryDevices clears later.
     */
    public boolean discoveryDevices() {
        boolean rtn = false;

        if (mService == null) {
            rtn = BluetoothAdapter.getDefaultAdapter().isDiscovering();
        } else {
            rtn = mService.discoveryDevices();
        }

        if (rtn) {
            getInstance().setManagerState(Status.BLUETOOTH_SEARCHING);
        }

        return rtn;
    }

    /**
     * The searching flag is cleared only when the cancel reports success. Otherwise it stays set
     * until finishDiscoveryDevices runs.
     */
    public boolean cancelDiscoveryDevices() {
        boolean rtn = false;

        if (mService == null) {
            rtn = BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        } else {
            rtn = mService.cancelDiscoveryDevices();
        }

        if (rtn) {
            getInstance().unsetManagerState(Status.BLUETOOTH_SEARCHING);
        }

        return rtn;
    }

    /**
     * Clears the searching flag unconditionally, without calling the adapter or the service, so it
     * does not itself stop a scan.
     */
    public void finishDiscoveryDevices() {
        getInstance().unsetManagerState(Status.BLUETOOTH_SEARCHING);
    }

    /**
     * Ignored while either connecting flag is set, so a repeated call during an attempt is
     * dropped. The handler is passed along so the service can report the outcome through the
     * socket-connected and connect-fail cases.
     */
    public void connectDevice(String address) {
        if (!hasManagerState(Status.CONNECTING_PAIRED_DEVICE) && !hasManagerState(Status.CONNECTING_BT_DEVICE)) {
            if (mService == null) {
                return;
            }
            mService.connectDevice(address, mHandler);
        }
    }

    public void cancelConnectDevice(Context context) {
        if (mService == null) {
            return;
        }
        mService.cancelConnectDevice(context);
    }

    /**
     * Builds the connected-device model and publishes it. The branch depends on USB_CONNECTED, not
     * on data. On USB a fixed name is used and data is never read, so null is allowed. Otherwise
     * data must hold the name at index 0 and the address at index 1 as Strings, or the casts and
     * indexing throw.
     */
    public void setConnectDeviceAndPush(Object[] data) {

        DeviceModel model = new DeviceModel();
        if (hasManagerState(Status.USB_CONNECTED)) {
            model.setValue(DeviceModel.KEY_NAME, "PD221");
        } else {
            String name = (String) data[0];
            String address = (String) data[1];
            Log.d(LOG_TAG, "setConnectDeviceAndPush: name: " + name + ", deviceAddress: " + address);
            model.setValue(DeviceModel.KEY_NAME, name);
            model.setValue(DeviceModel.KEY_ADDRESS, address);
            model.setValue(DeviceModel.KEY_IS_DEVICE_INFO, false);
        }

        // The model is stored in PocketPhotoDoc before the notification, broadcast, device-info
        // notify and toast. Any of those steps that reads the document's connected device
        // therefore sees this one.
        PocketPhotoDoc.getInstance().connectDeviceItem(model);
        getInstance().addNotification(model.getName());

        if (hasManagerState(Status.USB_CONNECTED)) {
            Context ctx = PocketPhotoDoc.getInstance().getContext();
            ctx.sendBroadcast(new Intent(Action.ACTION_USB_CONNECTED));
        } else {
            Context ctx = PocketPhotoDoc.getInstance().getContext();
            ctx.sendBroadcast(new Intent(Action.ACTION_BLUETOOTH_DEVICE_CONNECTED));
        }


        PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
        DialogUtils.showToast(Utils.getStringFormat(R.string.toast_msg_device_connect_success, model.getName()));

    }

    /**
     * Sets BLUETOOTH_SENDING before handing the file to the service. The completion and failure
     * cases then find a flag to clear, and a JOB_CANCEL that arrives meanwhile takes the Bluetooth
     * branch. With no service, no flag is set.
     */
    public void startPhotoTransfer(String filePath) {
        if (mService == null) {
            return;
        }
        setManagerState(Status.BLUETOOTH_SENDING);
        mService.startPhotoTransfer(filePath);
    }

    /**
     * The cancel is posted to the handler rather than done here, so it runs on the handler's
     * thread, in order with the progress and result messages.
     */
    public void cancelPhotoTransfer() {
        mHandler.obtainMessage(JOB_CANCEL).sendToTarget();
    }

    public void stopTransfer() {
        if (mService == null) {
            return;
        }
        mService.stopTransfer();
    }

    /**
     * Only SPP-capable models receive the request. For other models, or with no service, nothing
     * happens and no flag is set.
     */
    public void requestDeviceInfo(Context context) {
        if (mService == null) {
            return;
        }
        if (PocketPhotoDoc.getInstance().isSppSupportModel()) {
            setManagerState(Status.BLUETOOTH_SENDING);
            mService.sendCommandDevice(context, API_GET_DEVICE_INFO, true);
        }
    }

    /**
     * The listener is kept in the static mResultListener and later called from the SET_DEVINFO
     * reply cases instead of a broadcast. With no connected model, or a model that is not
     * SPP-capable, it receives false at once.
     */
    public void requestDeviceInfo(Context context, IResultListener listener) {
        Log.d(LOG_TAG, "requestDeviceInfo: listener: " + listener);

        DeviceModel model = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        Log.d(LOG_TAG, "requestDeviceInfo: model: " + model);
        Log.d(LOG_TAG, "requestDeviceInfo: PocketPhotoDoc.getInstance().isSppSupportModel(): " + PocketPhotoDoc.getInstance().isSppSupportModel());
        if (model != null && PocketPhotoDoc.getInstance().isSppSupportModel()) {
            mResultListener = listener;
            requestDeviceInfo(context);
        } else {
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    /**
     * Needs a model that is both SPP-capable and an OPP client; otherwise nothing is sent and no
     * flag is set.
     */
    public void requestImage(Context context){
        if (mService == null) {
            return;
        }
        if (PocketPhotoDoc.getInstance().isSppSupportModel() && PocketPhotoDoc.getInstance().isOppClientModel()) {
            setManagerState(Status.BLUETOOTH_SENDING);
            mService.sendCommandDevice(context, API_GET_IMAGE_INFO, false);
        }
    }

    /**
     * Unlike requestDeviceInfo, this sends without checking the model and uses the two-argument
     * sendCommandDevice.
     */
    public void sendDeviceInfo(Context context) {
        if (mService == null) {
            return;
        }

        setManagerState(Status.BLUETOOTH_SENDING);
        mService.sendCommandDevice(context, API_SET_DEVICE_INFO);

    }

    /**
     * One pending listener shared by all device-info requests. A second request made before the
     * first reply replaces it. The reply case calls whichever listener is stored and then clears
     * it, and broadcasts instead when none is stored.
     */
    static IResultListener mResultListener;

    /**
     * The SPP check is the only gate here: a model that is not SPP-capable gets false at once, and
     * no connected-model check is made.
     */
    public void sendDeviceInfo(Context context, IResultListener listener) {
        if (PocketPhotoDoc.getInstance().isSppSupportModel()) {
            mResultListener = listener;
            sendDeviceInfo(context);
        } else {
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    public String getFwFilePath(){
        if (mService == null) {
            return null;
        }
        return mService.getFwFilePath();
    }

    /**
     * Calls listener.onCancel when there is no service, no connected device, or a device name for
     * which DataParseHelper.isFwNotSupportDevice returns true. The listener is called directly on
     * that path, so it must not be null.
     */
    public void fwUpdateCheck(Context context, IFWUpdateListener listener){


        Log.d(LOG_TAG, "firmwareUpdateCheck");
        DeviceModel model = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if (mService == null || model == null || DataParseHelper.getInstance().isFwNotSupportDevice(model.getName())) {
            listener.onCancel();
            return;
        }

        mService.fwUpdateCheck(context, listener);

    }

    /**
     * The download and update calls report a missing service through listener.onCancel, while the
     * cancel and stop calls below simply return.
     */
    public void fwDownload(Context context, IFWUpdateListener listener){
        if (mService == null) {
            listener.onCancel();
            return;
        }
        mService.fwDownload(context, listener);
    }

    public void fwDownloadCancel(){
        if (mService == null) {
            return;
        }
        mService.fwDownloadCancel();
    }

    public void fwDownloadStop(){
        if (mService == null) {
            return;
        }
        mService.fwDownloadStop();
    }

    public void fwUpdate(Context context, String fileName, IFWUpdateListener listener){
        if (mService == null) {
            listener.onCancel();
            return;
        }
        mService.fwUpdate(context, fileName, listener);
    }

    public void fwUpdateCancel(){
        if (mService == null) {
            return;
        }
        mService.fwUpdateCancel();
    }

    public void fwUpdateStop(){
        if (mService == null) {
            return;
        }
        mService.fwUpdateStop();
    }

    /**
     * Routes by link. While USB_CONNECTED is set, filePath is not used and the service is asked
     * for USB status, unless USB_SENDING shows a send already in progress. Otherwise the file goes
     * out over Bluetooth through startPhotoTransfer.
     */
    public void send(String filePath, String device_name) {
        if (mService == null) {
            return;
        }
        if (hasManagerState(Status.USB_CONNECTED)) {
            if (!hasManagerState(PocketPhotoManager.Status.USB_SENDING)) {
                mService.sendUSBStatus(device_name);
            }
        } else {
            startPhotoTransfer(filePath);
        }
    }



    // ============= Handler ========================

    private Handler mHandler = new Handler() {


        // Built with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread that first creates the singleton. Every case below runs on that thread, one
        // message at a time. Each case keys on msg.what, and arg1, arg2 and obj mean different
        // things in each case.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // USB is checked first, so if both sending flags were set, only the USB transfer
                // is cancelled. mPrintCancel is raised before stopping so a later failure message
                // reports a cancel. The USB flag is left for USB_SEND_FAIL to clear, while the
                // Bluetooth flag is cleared here.
                case JOB_CANCEL: {
                    if (hasManagerState(PocketPhotoManager.Status.USB_SENDING)) {
                        mPrintCancel = true;
                        cancelUSBTransfer();
                    }else if (hasManagerState(Status.BLUETOOTH_SENDING)) {
                        mPrintCancel = true;
                        stopTransfer();
                        unsetManagerState(Status.BLUETOOTH_SENDING);
                    }


                }
                break;
                // A what of 0 is the ready-idle status value, and it starts the USB transfer.
                case USB_RESPONSE_TARGET_READY_IDLE: {
                    readyUSBTransfer();

                }
                break;

                case USB_SERVER_LISTENING: {


                }
                break;

                // USB_CONNECTED must be set before setConnectDeviceAndPush(null), because that
                // method picks its USB branch from the flag; on the other branch, indexing the
                // null array would throw. Device info is requested right after the device is
                // published.
                case USB_SOCKET_CONNECTED:{
                    setManagerState(Status.USB_CONNECTED);

                    setConnectDeviceAndPush(null);
                    requestUSBDeviceInfo(getContext());


                }
                break;


                // A non-null obj is taken as the reply packet and parsed by DataParseHelper before
                // the broadcast goes out. A null obj still broadcasts.
                case USB_RESPONSE_SET_DEVINFO_OK: {
                    if (msg.obj != null) {
                        byte[] packet = (byte[]) msg.obj;
                        DataParseHelper.getInstance().parse(packet);
                    }
                    getContext().sendBroadcast(new Intent(Action.ACTION_RESPONSE_COMPLETED));
                }
                break;

                case USB_RESPONSE_SET_DEVINFO_NOK: {
                    if (msg.obj != null) {
                        byte[] packet = (byte[]) msg.obj;
                        DataParseHelper.getInstance().parse(packet);
                    }
                    getContext().sendBroadcast(new Intent(Action.ACTION_RESPONSE_FAIL));
                }
                break;

                case USB_SEND_PACKET: {

                    // Progress is arg1 over arg2 as a percent, capped at 100. Example: arg1 3 and
                    // arg2 4 give 75.0 and the next packet is sent; 4 and 4 give 100 and the end
                    // packet is sent; 5 and 4 give 125, capped to 100, and also end. With arg2 at
                    // 0, the double division gives Infinity, which is capped, or NaN when arg1 is
                    // 0, which the cap leaves as it is.
                    double percent = (double) msg.arg1 / (double) msg.arg2 * 100;
                    if (percent > 100) percent = 100;

                    Intent intent = new Intent(Action.ACTION_SEND_PACKET);
                    intent.putExtra("percent", percent);
                    getContext().sendBroadcast(intent);

                    if (msg.arg1 < msg.arg2) {
                        sendPacketToUSB();
                    } else {
                        sendEndPacketToUSB();
                    }
                }
                break;

                // Handled like USB_SEND_PACKET: the same progress broadcast and the same choice
                // between the next packet and the end packet.
                case USB_PACKET_RECEIVED: {
                    double percent = (double) msg.arg1 / (double) msg.arg2 * 100;
                    if (percent > 100) percent = 100;

                    Intent intent = new Intent(Action.ACTION_SEND_PACKET);
                    intent.putExtra("percent", percent);
                    getContext().sendBroadcast(intent);

                    if (msg.arg1 < msg.arg2) {
                        sendPacketToUSB();
                    } else {
                        sendEndPacketToUSB();
                    }
                }
                break;


                // Broadcasts completion, clears USB_SENDING and resets the service's USB data;
                // mPrintCancel is not changed here.
                case USB_SEND_COMPLETE:
                    getContext().sendBroadcast(new Intent(Action.ACTION_SEND_COMPLETED));
                    unsetManagerState(Status.USB_SENDING);

                    initUSBData();
                    break;

                // Acts only while USB_SENDING is set; a failure that arrives after the flag is
                // cleared is dropped. obj must be a boxed Integer, because the cast unboxes it on
                // both branches. After a user cancel, the code becomes PRINT_SEND_CANCEL (17)
                // unless it is already Error.PRINT_CANCEL (32): a code of 2 becomes 17, while 32
                // stays 32.
                case USB_SEND_FAIL:
                    if (hasManagerState(PocketPhotoManager.Status.USB_SENDING)) {
                        int errorCode = (int) msg.obj;
                        Intent errorIntent = new Intent(Action.ACTION_SEND_FAIL);
                        errorIntent.putExtra("error_type", errorCode);
                        if (mPrintCancel) {
                            if (errorCode != Error.PRINT_CANCEL) {
                                errorIntent.putExtra("error_type", PRINT_SEND_CANCEL);
                            }
                        }
                        getContext().sendBroadcast(errorIntent);
                        mPrintCancel = false;
                        unsetManagerState(Status.USB_SENDING);
                        initUSBData();
                    } else {
                        int errorCode = (int) msg.obj;
                    }

                    break;


                // Clears whichever connecting flag is set, the paired one first. It then publishes
                // the device from obj, which must be the Object array of name and address that
                // setConnectDeviceAndPush reads.
                case BLUETOOTH_SOCKET_CONNECTED: {

                    if (hasManagerState(Status.CONNECTING_PAIRED_DEVICE)) {
                        unsetManagerState(Status.CONNECTING_PAIRED_DEVICE);
                    }else if (hasManagerState(Status.CONNECTING_BT_DEVICE)) {
                        unsetManagerState(Status.CONNECTING_BT_DEVICE);
                    }

                    Log.d(LOG_TAG, "handleMessage BLUETOOTH_SOCKET_CONNECTED");
                    setConnectDeviceAndPush((Object[]) msg.obj);
                }
                break;

                // The failure toast is always shown. The paired-device path broadcasts only when
                // arg1 is not BT_CANCEL, the other path always broadcasts, and with neither
                // connecting flag set nothing is broadcast.
                case BLUETOOTH_SOCKET_CONNECT_FAIL: {
                    DialogUtils.showToast(R.string.toast_msg_device_connect_fail);
                    if (hasManagerState(Status.CONNECTING_PAIRED_DEVICE)) {
                        unsetManagerState(Status.CONNECTING_PAIRED_DEVICE);
                        if (msg.arg1 != BT_CANCEL) {
                            getContext().sendBroadcast(new Intent(Action.ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL));
                        }
                    } else if (hasManagerState(Status.CONNECTING_BT_DEVICE)) {

                        unsetManagerState(Status.CONNECTING_BT_DEVICE);
                        getContext().sendBroadcast(new Intent(Action.ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL));
                    }
                }
                break;

                // Here the percent is broadcast without a cap and the sending flag stays set; arg1
                // 5 over arg2 4 would broadcast 125.0.
                case BLUETOOTH_SEND_PACKET:
                    int currentIndex = msg.arg1;
                    int totalCount = msg.arg2;
                    double sendingPercent = ((double) currentIndex / (double) totalCount) * 100;
                    Intent sendProgressIntent = new Intent(Action.ACTION_SEND_PACKET);
                    sendProgressIntent.putExtra("percent", sendingPercent);
                    getContext().sendBroadcast(sendProgressIntent);

                    break;

                // Only an arg1 of 1 stops the transfer and clears BLUETOOTH_SENDING; any other
                // value changes nothing here.
                case BLUETOOTH_SEND_FIRST_PACKET: {
                    // 첫번째 전송 후 응답을 받았을때
                    if (msg.arg1 == 1) {
                        stopTransfer();
                        unsetManagerState(Status.BLUETOOTH_SENDING);
                    }
                }
                break;
                case BLUETOOTH_SEND_COMPLETE: {
                    // 전송에 대한 전송 종료 결과를 보여줌
                    unsetManagerState(Status.BLUETOOTH_SENDING);

                    Intent completeIntent = new Intent(Action.ACTION_SEND_COMPLETED);
                    getContext().sendBroadcast(completeIntent);
                }
                break;

                // After a user cancel, the code in arg1 is replaced with Error.PRINT_CANCEL (32),
                // not the PRINT_SEND_CANCEL used on USB, and the cancel mark is cleared. Otherwise
                // arg1 is reported unchanged.
                case BLUETOOTH_SEND_FAIL: { //전송에 대한 전송 종료 실패 결과를 보여줌
                    unsetManagerState(Status.BLUETOOTH_SENDING);
                    int error_type = msg.arg1;
                    Intent errorIntent = new Intent(Action.ACTION_SEND_FAIL);

                    if (mPrintCancel) {
                        mPrintCancel = false;
                        error_type = Error.PRINT_CANCEL;
                    }

                    errorIntent.putExtra("error_type", error_type);

                    getContext().sendBroadcast(errorIntent);

                }
                break;

                // The reply packet, when present, is parsed before the result is reported. A
                // stored listener receives true and is then cleared, so later replies go back to
                // broadcasting. Without a listener, the broadcast carries arg1 as api_id.
                case BLUETOOTH_RESPONSE_SET_DEVINFO_OK: {


                    if (msg.obj != null) {
                        byte[] packet = (byte[]) msg.obj;
                        DataParseHelper.getInstance().parse(packet);
                    }

                    unsetManagerState(Status.BLUETOOTH_SENDING);
                    Log.d(LOG_TAG, "BLUETOOTH_RESPONSE_SET_DEVINFO_OK mResultListener: " + mResultListener);
                    if (mResultListener != null) {
                        mResultListener.onResult(true);
                        mResultListener  = null;
                    }
                    else {
                        Intent intent = new Intent(Action.ACTION_RESPONSE_COMPLETED);
                        intent.putExtra("api_id", msg.arg1);
                        getContext().sendBroadcast(intent);
                    }

                }
                break;
                // Mirrors the OK case: parse, clear the sending flag, then either tell the stored
                // listener false and clear it, or broadcast ACTION_RESPONSE_FAIL, which carries no
                // api_id.
                case BLUETOOTH_RESPONSE_SET_DEVINFO_NOT_OK: {
                    if (msg.obj != null) {
                        byte[] packet = (byte[]) msg.obj;
                        DataParseHelper.getInstance().parse(packet);

                    }

                    unsetManagerState(Status.BLUETOOTH_SENDING);
                    if (mResultListener != null) {
                        mResultListener.onResult(false);
                        mResultListener  = null;
                    }
                    else {
                        Intent intent = new Intent(Action.ACTION_RESPONSE_FAIL);
                        getContext().sendBroadcast(intent);
                    }


                }
                break;

                // A lost link always broadcasts a disconnect. A send in progress is also reported
                // as failed with Error.UNKNOWN. In both cases the connected flag ends up cleared
                // and USB_PLUGGED is set, and the service data is reset before the server is
                // restarted.
                case USB_CONNECTION_LOST:
                case USB_CONNECT_EXCEPTION: {

                    getContext().sendBroadcast(new Intent(Action.ACTION_USB_DISCONNECTED));
                    if (hasManagerState(PocketPhotoManager.Status.USB_SENDING)) {
                        unsetManagerState(PocketPhotoManager.Status.USB_SENDING);
                        unsetManagerState(PocketPhotoManager.Status.USB_CONNECTED);
                        Intent errorIntent = new Intent(Action.ACTION_SEND_FAIL);
                        errorIntent.putExtra("error_type", Error.UNKNOWN);

                        getContext().sendBroadcast(errorIntent);

                    } else if (hasManagerState(PocketPhotoManager.Status.USB_CONNECTED)) {
                        unsetManagerState(PocketPhotoManager.Status.USB_CONNECTED);
                    }
                    setManagerState(PocketPhotoManager.Status.USB_PLUGGED);
                    initUSBData();
                    restartUSBServer();



                }
                break;
            }

        }

    };




    /**
    * 서비스 실행
    *
    * */
    public void startUSBServer() {
        // The handler is passed here so USB messages the service posts reach the switch above.
        if (mService == null) {
            return;
        }
        mService.startUsbServer(mHandler);
    }

    /**
     * 서비스 종료
     *
     * */
    public void stopUSBServer() {
        if(mService == null){
            return;
        }
        mService.stopUSBServer();
    }

    /**
     * 데이터 초기화. 출력 취소 및 완료시.
     *
     * */
    private void initUSBData() {
        // Called from the handler after a completed, failed or lost USB send; it does nothing
        // without a service.
        if (mService == null) {
            return;
        }
        mService.initUSBData();
    }

    /**
     * 소켓 종료 후 다시 Server 시작
     *
     * */
    public void restartUSBServer() {

            if (mService == null) {
                return;
            }
            mService.restartUSBServer();

    }

    /**
     * Called from USB_SOCKET_CONNECTED, with PocketPhotoDoc's context, once the USB device is
     * published.
     */
    public void requestUSBDeviceInfo(Context ctx) {
        if (mService == null) {
            return;
        }
        mService.requestUSBDeviceInfo(ctx);

    }

    public void sendUSBDeviceInfo(Context ctx) {
        if (mService == null) {
            return;
        }
        mService.sendUSBDeviceInfo(ctx);
    }

    /**
     *전송 중인 패킷을 초기화 및 리소스 해제
     *
     * */
    public void cancelUSBTransfer() {
        // Called from the JOB_CANCEL case after mPrintCancel is raised.
        if (mService == null) {
            return;
        }
        mService.cancelUSBTransfer();
    }

    /**
     *
     * USB 전송 시작
     *
     * */
    public void readyUSBTransfer() {
        // Reached from the handler when what is 0, the ready-idle status.
        if (mService == null) {
            return;
        }
        mService.readyUSBTransfer();
    }

    /**
     *
     * 전송된 이미지 전송
     *
     * */
    public void sendPacketToUSB() {
        // Invoked by the two packet cases while arg1 is below arg2; sendEndPacketToUSB takes over
        // once arg1 reaches arg2.
        if (mService == null) {
            return;
        }
        mService.sendPacketToUSB();
    }

    /**
     *
     * 전송된 이미지 전송 완료
     *
     * */
    public void sendEndPacketToUSB(){
        // Invoked once arg1 is no longer below arg2; with no service the end packet is not sent.
        if (mService == null) {
            return;
        }
        mService.sendEndPacketToUSB();
    }



}
