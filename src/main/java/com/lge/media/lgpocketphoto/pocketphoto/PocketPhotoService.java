/*
 * Bound Android service that runs the link to the printer. It turns Bluetooth on or off, lists
 * bonded printers, owns one Bluetooth transfer session, drives firmware checks, downloads and
 * updates, and runs a USB transfer channel. Clients bind, take the instance from LocalBinder and
 * call methods directly. Most methods forward to the current PocketPhotoTransfer, FirmwareManager
 * or PocketPhotoUsbTransfer, and do nothing while that object is null. The Bluetooth session and
 * firmware manager are static, so they are shared by every instance of the service in the process;
 * exceptions are printed, not rethrown.
 */
package com.lge.media.lgpocketphoto.pocketphoto;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.bluetooth.BluetoothOppBatch;
import com.lge.media.lgpocketphoto.bluetooth.BluetoothOppShareInfo;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.FWDataModel;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IFWUpdateListener;
import com.lge.media.lgpocketphoto.utill.IPairedDeviceListener;
import com.lge.media.lgpocketphoto.utill.ProgressThreadTask;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PocketPhotoService extends Service {
    private static final String LOG_TAG = "PocketPhotoService";

    /**
     * Returns the live service object rather than an IPC proxy, so only clients in the same
     * process can use it.
     */
    public class LocalBinder extends Binder {
        public PocketPhotoService getService() {
            return PocketPhotoService.this;
        }
    }

    /**
     * The same id is passed to every startForeground call, so each addNotification replaces the
     * shown notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 25882588;

    /**
     * Set in onCreate; the single builder is reused by getCompatNotification, so every
     * notification overwrites the same builder fields.
     */
    private static NotificationCompat.Builder mNotiBuilder = null;
    private static NotificationManager mNotiManager = null;

    private BluetoothAdapter mAdapter;
    /**
     * Replaced by connectDevice; static, so it is not reset when a new service instance is created
     * in the same process.
     */
    private static PocketPhotoTransfer mTrans = null;
    private static FirmwareManager mFWManager = null;
    private PocketPhotoUsbTransfer mUsbTrans = null;

    /**
     * Filled by startPhotoTransfer with each batch it creates; nothing in this class removes
     * entries.
     */
    private ArrayList<BluetoothOppBatch> mBtOppBatchs;
    /**
     * Starts at 1, so the first batch gets id 1 and the counter moves to 2.
     */
    private int mBtOppBatchId = 1; // id given to the next batch

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBtOppBatchs = new ArrayList<BluetoothOppBatch>();
        mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotiBuilder = new NotificationCompat.Builder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is driven by binding, so the system is told not to recreate it after killing
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Re-reads the default adapter on every call; the result is null on hardware without
     * Bluetooth.
     */
    private BluetoothAdapter getAdapter() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        return mAdapter;
    }

    private PocketPhotoTransfer getTransfer() {
        return mTrans;
    }
    
    /**
     * Builds the foreground notification: the format string gets the device name, and big-text
     * style shows the full message when expanded. A null content intent means tapping does
     * nothing, setWhen(0) with setShowWhen(false) hides the timestamp, and public visibility shows
     * it on the lock screen.
     */
    private Notification getCompatNotification(String deviceName) {
        String notiMsg = Utils.getString(R.string.connect_device_notification);
        NotificationCompat.BigTextStyle noti = new NotificationCompat.BigTextStyle(mNotiBuilder);
        noti.setBigContentTitle(Utils.getString(R.string.photo_view_title));
        noti.bigText(String.format(notiMsg, deviceName));
        mNotiBuilder.setStyle(noti)
              .setContentTitle(Utils.getString(R.string.photo_view_title))
              .setContentText(String.format(notiMsg, deviceName))
              .setSmallIcon(R.drawable.popo_noti)
              .setColor(0xffed99d1)
              .setContentIntent(null)
              .setWhen(0)
              .setShowWhen(false)
              .setVisibility(Notification.VISIBILITY_PUBLIC)
              .setPriority(Notification.PRIORITY_MAX);
        return mNotiBuilder.build();
    }

    // * get context
    private Context getContext() {
        return PocketPhotoDoc.getInstance().getContext();
    }

    private FragmentManager getSupportFragmentManager() {
         return PocketPhotoDoc.getInstance().getSupportFragmentManager();
    }

    private boolean isBtEnabledDevice() {
        return (getAdapter() != null);
    }

    private boolean isEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return (adapter != null && adapter.isEnabled());
    }

    /**
     * enable and disable only request a change and return at once; the adapter state moves later
     * through turning-on or turning-off states.
     */
    private void forceEnabled(boolean bluetoothOn) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            if (bluetoothOn) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    /**
     * True only for a bonded device whose name passes isPocketPhotoDevice and whose address equals
     * the given one; bonded devices with no name are skipped. address must not be null, because
     * equals is called on it.
     */
    public boolean isPairedDevice(String address) {
        Set<BluetoothDevice> mPairedDevices = getAdapter().getBondedDevices();
        if(mPairedDevices.size() > 0) {
            for (BluetoothDevice device : mPairedDevices) {
                String name = device.getName();
                if (name == null) continue;
                if (DataParseHelper.getInstance().isPocketPhotoDevice(name)) {
                    String pairedAddress = device.getAddress();
                    if(address.equals(pairedAddress)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Promotes the service to the foreground, so the process is kept while a printer is connected.
     */
    public void addNotification(String deviceName) {
        startForeground(NOTIFICATION_ID, getCompatNotification(deviceName));
    }

    public void removeNotification() {
        // Passing true also removes the notification posted by addNotification.
        stopForeground(true);
    }

    public boolean isBluetoothStateOn() {
        return Utils.isBluetoothStateOn(getAdapter().getState());
    }

    /**
     * If the adapter is already STATE_ON, the listener is called at once on the calling thread;
     * otherwise a progress task turns Bluetooth on and reports the state from onPost.
     */
    public void enabledBluetooth(final Context context, final IBluetoothStateListener listener) {
        int checkResult = getAdapter().getState();
        if (checkResult == BluetoothAdapter.STATE_ON) {
            if (listener != null) listener.onBluetoothState(checkResult);
        } else {
            new ProgressThreadTask().run(context, Utils.getString(R.string.dialog_msg_bluetooth_state_check),
            new ProgressThreadTask.OnTaskListener() {
                // volatile because the timeout runnable clears it while onData's loop reads it. A
                // new listener object, and so a fresh flag, is made on each call.
                volatile boolean mCheckLoop = true;
                // The Handler binds to the looper of the thread calling enabledBluetooth, so the
                // timeout runnable runs there and not inside the polling loop.
                Handler mTimer = new Handler();
                // When the time is over, we force to finish a loop.
                Runnable mTimerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mCheckLoop = false;
                    }
                };
                @Override
                public void onData(Intent intent) throws Exception {
                    Log.d(LOG_TAG, "onData");
                    int checkResult = getAdapter().getState();
                    Log.d(LOG_TAG, "checkBluetooth state : " + checkResult);
                    if (!Utils.isBluetoothStateOn(checkResult)) {
                        // Checking Bluetooth state
                        Log.d(LOG_TAG, "loop in");
                        forceEnabled(true); // Request turn ON
                        // Polling runs every 100 ms for at most 10 s. If the adapter comes on
                        // after 2.3 s, about 23 polls run and the loop ends on its own. If it
                        // never comes on, the runnable clears the flag after 10 s.
                        mTimer.postDelayed(mTimerRunnable, 10000); // Monitoring the time out.
                        Log.d(LOG_TAG, "loop start " + mCheckLoop);
                        while (mCheckLoop) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (Utils.isBluetoothStateOn(getAdapter().getState())) mCheckLoop = false;
                            Log.d(LOG_TAG, "loop ing " + mCheckLoop);
                            // Removes the pending timeout once polling stops, so it cannot fire
                            // after the task is over.
                            if (!mCheckLoop) mTimer.removeCallbacks(mTimerRunnable);
                        }
                        Log.d(LOG_TAG, "loop out");
                    }
                }
                @Override
                public void onPost(Intent intent) {
                    // Reads the state fresh, so after a timeout the listener may get a
                    // transitional value such as STATE_TURNING_ON rather than STATE_ON.
                    int checkResult = getAdapter().getState();
                    Log.d(LOG_TAG, "onPost");
                    if (listener != null) listener.onBluetoothState(checkResult);
                }
            });
        }
    }

    /**
     * Does not wait for the change: the state read right after the request may still be the old or
     * a transitional one. context is not used.
     */
    public void switchBluetooth(Context context, boolean mode, final IBluetoothStateListener listener) {
        int checkResult;
        forceEnabled(mode); // Request turn ON/OFF
        checkResult = getAdapter().getState();
        Log.d(LOG_TAG, "checkBluetooth state : " + checkResult);
        if (listener != null) listener.onBluetoothState(checkResult);
    }
    
    /**
     * Collects name and address for each named bonded device that passes isPocketPhotoDevice. It
     * reports null, not an empty list, when none match. The listener is called synchronously.
     */
    public void pairedDevices(IPairedDeviceListener listener) {
        Set<BluetoothDevice> mPairedDevices = getAdapter().getBondedDevices();
        boolean isExist = false;
        List<DeviceModel> list = new ArrayList<DeviceModel>();
        list.clear();
        if(mPairedDevices.size() > 0) {
            for (BluetoothDevice device : mPairedDevices) {
                String name = device.getName();
                if (name == null) continue;
                if (DataParseHelper.getInstance().isPocketPhotoDevice(name)) {
                    DeviceModel data = new DeviceModel();
                    data.setValue(DeviceModel.KEY_NAME, device.getName());
                    data.setValue(DeviceModel.KEY_ADDRESS, device.getAddress());
                    list.add(data);
                    isExist = true;
                }
            }
        }
        // If not found pairing device, return null.
        if (!isExist) {
            if (listener != null) listener.onPairedResult(null);
        } else {
            if (listener != null) listener.onPairedResult(list);
        }
    }

    public boolean isDiscoveryDevices() {
        return getAdapter().isDiscovering();
    }

    /**
     * Starting discovery is asynchronous; the return value only says whether the scan began, and
     * found devices are not returned here.
     */
    public boolean discoveryDevices() {
        return getAdapter().startDiscovery();
    }

    public boolean cancelDiscoveryDevices() {
        return getAdapter().cancelDiscovery();
    }

    /**
     * Closes and drops any current session first, so at most one PocketPhotoTransfer is held. The
     * paired flag comes from isPairedDevice at this moment. If construction or start throws, the
     * error is only printed.
     */
    public void connectDevice(String address, Handler callback) {
        try {
            PocketPhotoTransfer transfer = getTransfer();
            if (transfer != null) {
                transfer.closeTransfer();
                mTrans = null;
            }
            mTrans = new PocketPhotoTransfer(getContext(), address, isPairedDevice(address), callback);
            transfer = getTransfer();
            transfer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the session but leaves mTrans set, so later calls still reach this closed transfer
     * until connectDevice replaces it.
     */
    public void cancelConnectDevice(Context context) {
        try {
            PocketPhotoTransfer transfer = getTransfer();
            Log.d(LOG_TAG, "cancelConnectDevice mTrans: " + transfer);
            if (transfer != null) transfer.closeTransfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTransfer() {
        PocketPhotoTransfer transfer = getTransfer();
        if (transfer != null) transfer.stopSession();
    }

    public void startPhotoTransfer(String filePath) {
        BluetoothOppShareInfo info = new BluetoothOppShareInfo(0,
                filePath, null, null, "image/*", 0,
                PocketPhotoDoc.getInstance().getPreferencesDeviceAddress(),
                0, 2,
                BluetoothOppShareInfo.STATUS_PENDING, 0, 0, (int)System.currentTimeMillis(), false);
        BluetoothOppBatch batch = new BluetoothOppBatch(getContext(), info);
        // Stamps the batch with the current counter before the increment; for example, the third
        // call gets id 3 and leaves the counter at 4.
        mBtOppBatchId = batch.mId = mBtOppBatchId;
        mBtOppBatchId++;
        // The batch is stored even when no session exists, in which case nothing is sent.
        mBtOppBatchs.add(batch);
        PocketPhotoTransfer transfer = getTransfer();
        Log.d(LOG_TAG, "startPhotoTransfer: " + transfer);
        try {
            if (transfer != null) transfer.runOutput(batch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The varargs codes are passed straight to getPocketPhotoApi to build the cancel payload sent
     * with API_CANCEL.
     */
    public void sendPrintCancel(Context context, int...callbackCode) {
        try {
            PocketPhotoTransfer transfer = getTransfer();
            if (transfer != null) {
                transfer.sendPrintCancel(PocketPhotoManager.API_CANCEL,
                        DataParseHelper.getInstance().getPocketPhotoApi(callbackCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendCommandDevice(Context context, int cmdCode) {
        // Defaults setMode to true.
        sendCommandDevice(context, cmdCode, true);
    }

    public void sendCommandDevice(Context context, int cmdCode, boolean setMode) {
        try {
            PocketPhotoTransfer transfer = getTransfer();
            if (transfer != null) {
                transfer.requestDevice(cmdCode, DataParseHelper.getInstance().getPocketPhotoApi(cmdCode), setMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cmdCode is sent as the command, but the payload is always built from API_CAMERA_SHUTTER with
     * 1, whatever cmdCode is.
     */
    public void deviceCameraControl(Context context, int cmdCode) {
        try {
            PocketPhotoTransfer transfer = getTransfer();
            if (transfer != null) {
                transfer.requestDevice(cmdCode, DataParseHelper.getInstance().getPocketPhotoApi(
                        PocketPhotoManager.API_CAMERA_SHUTTER, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path only when the manager exists, a current firmware model is set, the
     * file length equals the expected image size and checkSum passes; otherwise it returns null.
     * The size test runs first, so a partly downloaded file is rejected before the checksum is
     * computed. File.length gives 0 for a missing file.
     */
    public String getFwFilePath() {
        String fileName = null;
        try {
            FWDataModel data = PocketPhotoDoc.getInstance().getCurrentFWDataModel();
            if( mFWManager != null && data != null){
                File file = Utils.getFwFile(data.getImageName());
                long fwFileSize = file.length();
                long fwSize = data.getImageSize();
                Log.d(LOG_TAG, "fwFileSize: " + fwFileSize + ", fwSize: " + fwSize);
                if(fwFileSize == fwSize) {
                    if( mFWManager.checkSum(file)) fileName = file.getAbsolutePath();
                }
            }
        } catch( Exception e ){
            e.printStackTrace();
        }
        return fileName;
    }

    public void fwUpdateCheck(Context context, IFWUpdateListener listener) {
        // Created on first use with this context; since the field is static, contexts passed in
        // later calls are ignored.
        if (mFWManager == null) mFWManager = new FirmwareManager(context);
        mFWManager.updateCheckRun(context, listener);
    }

    public void fwDownloadCancel() {
        try {
            if(mFWManager != null) mFWManager.fwDownloadCancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fwDownloadStop() {
        try {
            if(mFWManager != null) mFWManager.fwDownloadStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void fwDownload(Context context, IFWUpdateListener listener) {
        if (mFWManager == null) mFWManager = new FirmwareManager(context);
        mFWManager.download(listener);
    }

    public void fwUpdateCancel() {
        try {
            if(mFWManager != null) mFWManager.fwUpdateCancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void fwUpdateStop() {
        try {
            if(mFWManager != null) mFWManager.fwUpdateStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fwUpdate(Context context, String fileName, IFWUpdateListener listener) {
        if (mFWManager == null) mFWManager = new FirmwareManager(context);
        // Hands over the current Bluetooth session, which is null if connectDevice was never
        // called.
        mFWManager.update(mTrans, fileName , listener);
    }

    public void initUSBData() {
        try {
            // This and the other USB methods do nothing until startUsbServer has set mUsbTrans.
            if (mUsbTrans != null) mUsbTrans.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void startUsbServer(Handler callback) {
        try {
            // Replaces any existing USB transfer without stopping it first.
            mUsbTrans = new PocketPhotoUsbTransfer(getContext(), callback);
            mUsbTrans.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopUSBServer() {
        try {
            if (mUsbTrans != null) mUsbTrans.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartUSBServer() {
        try {
            if (mUsbTrans != null) mUsbTrans.restart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestUSBDeviceInfo(Context context) {
        try {
            if (mUsbTrans != null) mUsbTrans.getDeviceInformation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendUSBDeviceInfo(Context context) {
        try {
            if (mUsbTrans != null) mUsbTrans.setDeviceInformation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendUSBStatus(String captureid) {
        try {
            if (mUsbTrans != null) mUsbTrans.sendStatus(captureid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call forwards one step at once; no order between readyUSBTransfer, sendPacketToUSB and
     * sendEndPacketToUSB is checked here.
     */
    public void readyUSBTransfer() {
        try {
            if (mUsbTrans != null) mUsbTrans.sendHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPacketToUSB() {
        try {
            if (mUsbTrans != null) mUsbTrans.sendPacket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendEndPacketToUSB() {
        try {
            if (mUsbTrans != null) mUsbTrans.sendEnd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the cancel to the USB transfer; mUsbTrans stays set, so restartUSBServer and the
     * other USB calls still reach it.
     */
    public void cancelUSBTransfer() {
        try {
            if (mUsbTrans != null) mUsbTrans.cancelTransfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
