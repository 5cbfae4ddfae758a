/*
 * Opens a Bluetooth RFCOMM link to a printer and exchanges fixed-layout command frames over it,
 * including a chunked firmware upload. start() launches a handler thread and runs the task, whose
 * background step posts SDP_RESULT to EventHandler. That starts SocketConnectThread, which
 * connects, records the device in preferences and posts back RFCOMM_CONNECTED or RFCOMM_ERROR. On
 * success the socket is kept in the static mbtSocket and an opening exchange runs, with the
 * printer's reply forwarded to the owning activity's handler. Later calls to upgrade_ready, update
 * (which drives sendPacket_Bulk) and EndSppSession reuse that socket, while the main-thread
 * mHandler turns their result codes into progress text, toasts and cleanup.
 */
package com.lge.media.lgpocketphoto.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingActivity;
import com.lge.media.lgpocketphoto.print.PrintManager;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.FwWebServer;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;

/**
 * The AsyncTask is used only to start the connection off the caller's thread; outcomes arrive as
 * handler messages, not as a task result.
 */
public class Spptransfer extends AsyncTask<Void, Integer, Void>{

    /**
     * Besides resolving the device, the adapter is the one the connect watchdog switches off when
     * a connect hangs.
     */
    private BluetoothAdapter mAdapter;

    private String mMacAddress;

    /**
     * Cast to SettingActivity or FrameViewActivity when replies are forwarded, and to
     * SettingActivity for most mHandler messages, so any other Context type fails with
     * ClassCastException there.
     */
    private Context mContext;

    /**
     * Created once in start(); its looper backs mSessionHandler, so connection events and the
     * opening exchange run on this thread rather than the main thread.
     */
    private HandlerThread mHandlerThread;

    /**
     * Assigned in doInBackground before the first message is posted; SocketConnectThread and
     * startConnectSession both post into it.
     */
    EventHandler mSessionHandler;

    private BluetoothDevice mDevice;

    /**
     * Total bytes per bulk frame, including the 10-byte header, so the default of 100 carries 90
     * file bytes. It is static and is overwritten by any positive max_payload_length in
     * upgrade_ready or update, so the new size also applies to later instances.
     */
    private static int SPP_PACKET_LENGTH = 100;
    /**
     * Set by stopConnect; the only reader is the OBEX_SEND_FIRST_PACKET case, which clears it.
     */
    private boolean bCancelConnect = false;
    /**
     * Decides how RFCOMM_ERROR is reported: a handler message when false, a broadcast when true.
     */
    private boolean mPaired;

    /**
     * Non-null while a connect attempt is running, so a repeated SDP_RESULT does not start a
     * second thread.
     */
    private SocketConnectThread mConnectThread = null;

    /**
     * Static, so the open session is shared by every instance; null means no session. Set on
     * RFCOMM_CONNECTED and cleared by every close path.
     */
    private static BluetoothSocket mbtSocket = null;

    /**
     * Transfer percentage written by sendPacket_Bulk and read by mHandler when it draws the
     * progress text.
     */
    private static int per = 0;
    /**
     * Remembered from update so mHandler can disable it once per reaches 100.
     */
    private Button cancel_button;
    /**
     * Public and static so a cancel control can set it; sendPacket_Bulk polls it between frames,
     * and update resets it only on its cancel path.
     */
    public static boolean cancel = false;
    /**
     * Both dialogs are dismissed when the update finishes, is cancelled or fails.
     */
    public static AlertWorker.AlertDlg alert;
    public static AlertWorker.AlertDlg previous_alert;
    /**
     * Passed to BluetoothOppPreference.removeChannel whenever a connect attempt fails.
     */
    private static final short OPUSH_UUID16 = 0x1105;

    RelativeLayout mView = null;
    LinearLayout mLayout = null;

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed MAC string, and
     * getDefaultAdapter returns null where the device has no Bluetooth, which makes that call
     * fail.
     */
    public Spptransfer (Context context, String macAddress, boolean paired) throws Exception {
        mContext = context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mMacAddress = macAddress;
        mDevice = mAdapter.getRemoteDevice(mMacAddress);
        mPaired = paired;
    }

    public void start() throws Exception {
        // The null check lets start() run once per instance; an AsyncTask can be executed only
        // once, and a second execute() would throw IllegalStateException.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("BtOpp Transfer Handler", 5);
            mHandlerThread.start();
            mContext.getResources().getColor(R.color.dim_color_filter);
            // Must follow mHandlerThread.start(), because doInBackground builds mSessionHandler on
            // that thread's looper.
            this.execute();
        }
    }

    private void startConnectSession() throws Exception {
        // Carries the device as the message object; EventHandler reacts by starting
        // SocketConnectThread.
        mSessionHandler.obtainMessage(SDP_RESULT, -1, -1, mDevice).sendToTarget();
    }

    /**
     * Runs on the handler thread right after a connect. It writes one 32-byte frame with command
     * byte 0x01, blocks for one reply, and passes the same array to the activity's handler as what
     * 2; a SettingActivity first refreshes its stored firmware info.
     */
    private void startSppSession() {
        DataOutputStream outFileStream = null;
        InputStream inPacket = null;
        OutputStream outPacket = null;

        // One array serves as both request and reply: the reply overwrites it in place and that
        // array is what the activity receives.
        byte[] buffer = new byte[32];


        try {
            inPacket = mbtSocket.getInputStream();
            outPacket = mbtSocket.getOutputStream();
            outFileStream = new DataOutputStream(outPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Frames are always the full 32 bytes; everything after the seven header bytes stays zero.
        for (int i=0; i < 32; i++)
            buffer[i] = 0;

        try {
            buffer[0] = (byte) 0x55;
            buffer[1] = (byte) 0x55;
            buffer[2] = (byte) 0x00;
            buffer[3] = (byte) 0x00;
            buffer[4] = (byte) 0x01;
            buffer[5] = (byte) 0x00;
            buffer[6] = (byte) 0x55;
            outFileStream.write(buffer);
            outFileStream.flush();
        } catch (IOException e) {
            // A failed write closes both streams and the socket, clears the shared socket and
            // reports SEND_PACKET_FAIL, which mHandler handles by casting the context to
            // SettingActivity.
            e.printStackTrace();
            try {
                inPacket.close();
                outPacket.close();
                mbtSocket.close();
                mbtSocket = null;
                mHandler.obtainMessage(SEND_PACKET_FAIL).sendToTarget();
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            // A single read fills only as many bytes as have arrived; any byte it does not reach
            // keeps the value written in the request.
            inPacket.read(buffer);

            if (mContext instanceof SettingActivity) {
                // Only a known model is used to query the firmware server; with an empty model the
                // stored firmware keys are left untouched.
                SharedPreferences mPref = AppUtil.getPreferences();
                String printerModel = mPref.getString("printer_model", "");

                // Query the firmware server only when the printer model is known
                if (printerModel.length() != 0) {
                    SharedPreferences.Editor editor = mPref.edit();

                    // The server query runs on the handler thread, so the reply to the activity
                    // waits until it completes.
                    FwWebServer fws = new FwWebServer((SettingActivity) mContext, printerModel);
                    if (fws.connect() ) {
                        editor.putString("firmware_version", fws.getFwVersion());
                        editor.putString("firmware_download_url", fws.getDownloadUrl());
                        editor.putInt("size_of_firmware", fws.getSizeOfFirmware());
                    } else {
                        // On a failed query the stored values are blanked, so stale firmware info
                        // is not kept after a failed lookup.
                        editor.putString("firmware_version", "");
                        editor.putString("firmware_download_url", "");
                        editor.putInt("size_of_firmware", 0);
                    }

                    Log.d("Marlo", "FW Version: " + fws.getFwVersion());
                    Log.d("Marlo", "Size of FW: " + fws.getSizeOfFirmware());
                    Log.d("Marlo", "Download URL Version: " + fws.getDownloadUrl());

                    // commit() writes synchronously, so the values are stored before the reply is
                    // forwarded.
                    editor.commit();
                }

                ((SettingActivity) mContext).mHandler.obtainMessage(2, buffer).sendToTarget();
            } else {
                ((FrameViewActivity) mContext).mHandler.obtainMessage(2, buffer).sendToTarget();
            }

        } catch (IOException e) {
            e.printStackTrace();
            try {
                inPacket.close();
                outPacket.close();
                mbtSocket.close();
                mbtSocket = null;
                mHandler.obtainMessage(SEND_PACKET_FAIL).sendToTarget();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sends command byte 0x02 with the current PrintManager settings in bytes 7 to 9, forwards the
     * reply to the activity as what 4, and then closes the session. It returns at once when no
     * session is open.
     */
    public void EndSppSession() {

        DataOutputStream outFileStream = null;
        InputStream inPacket = null;
        OutputStream outPacket = null;

        byte[] buffer = new byte[32];

        if(mbtSocket == null) {
            return;
        }

        try {
            inPacket = mbtSocket.getInputStream();
            outPacket = mbtSocket.getOutputStream();
            outFileStream = new DataOutputStream(outPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i=0; i < 32; i++)
            buffer[i] = 0;

        try {
            buffer[0] = (byte) 0x55;
            buffer[1] = (byte) 0x55;
            buffer[2] = (byte) 0x00;
            buffer[3] = (byte) 0x00;
            buffer[4] = (byte) 0x02;
            buffer[5] = (byte) 0x00;
            buffer[6] = (byte) 0x55;
            // Each value is cast to byte, so only its low 8 bits travel; for example 300 (0x12C)
            // is sent as 0x2C, that is 44.
            buffer[7] = (byte) PrintManager.mAutoExposure;
            buffer[8] = (byte) PrintManager.mAutoTime;
            buffer[9] = (byte) PrintManager.mPrintMode;

            outFileStream.write(buffer);
            outFileStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inPacket.close();
                outPacket.close();
                mbtSocket.close();
                mbtSocket = null;
                mHandler.obtainMessage(SEND_PACKET_FAIL).sendToTarget();
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            inPacket.read(buffer);
            if (mContext instanceof SettingActivity) {
                ((SettingActivity) mContext).mHandler.obtainMessage(4, buffer).sendToTarget();
            } else {
                ((FrameViewActivity) mContext).mHandler.obtainMessage(4, buffer).sendToTarget();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inPacket.close();
                outPacket.close();
                mbtSocket.close();
                mbtSocket = null;
                mHandler.obtainMessage(SEND_PACKET_FAIL).sendToTarget();
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Reached after a successful reply, so the session is always ended once the settings have
        // been acknowledged.
        try {
            inPacket.close();
            outPacket.close();
            mbtSocket.close();
            mbtSocket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and forgets the shared socket, ignoring close errors; it can be called when no
     * session is open, and the socket field is cleared either way.
     */
    public void CloseSppSession() {
        if (mbtSocket != null) {
            try {
                mbtSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mbtSocket = null;
    }

    /**
     * The flag is read, and cleared, only by the OBEX_SEND_FIRST_PACKET case of EventHandler.
     */
    public void stopConnect() {
        bCancelConnect = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // getLooper() waits until the handler thread has prepared its looper, so the handler
        // exists before startConnectSession posts to it.
        mSessionHandler = new EventHandler(mHandlerThread.getLooper());
        try {
            startConnectSession();
        } catch (Exception e) {
            // Exceptions are only logged; the task result is always null, and success or failure
            // is reported through handler messages.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Serialises connection events on the handler thread, so mConnectThread and mbtSocket change
     * here one message at a time.
     */
    private class EventHandler extends Handler {

        public EventHandler (Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {

                // Only clears a pending stopConnect request; nothing else happens for this code.
                case OBEX_SEND_FIRST_PACKET:
                    if (bCancelConnect) {
                        bCancelConnect = false;
                    }
                    return;

                case SDP_RESULT:
                    // A duplicate SDP_RESULT while a connect is still running is ignored.
                    if (mConnectThread == null) {
                        mConnectThread = new SocketConnectThread(mDevice);
                        mConnectThread.start();
                    }
                    return;

                case RFCOMM_CONNECTED:
                    // Clearing the reference lets a later SDP_RESULT start a fresh connect
                    // attempt.
                    mConnectThread = null;

                    mbtSocket = (BluetoothSocket)msg.obj;
                    // The opening exchange blocks this thread until the printer replies, so later
                    // messages on this handler wait behind it.
                    startSppSession();


                    return;

                case RFCOMM_ERROR:
                    mConnectThread = null;
                    // An unpaired device is reported to the activity's handler as what 3; a paired
                    // one as a broadcast whose action depends on the activity type.
                    if (!mPaired) {
                        if (mContext instanceof SettingActivity) {
                            ((SettingActivity) mContext).mHandler.obtainMessage(3).sendToTarget();
                        } else {
                            ((FrameViewActivity) mContext).mHandler.obtainMessage(3).sendToTarget();
                        }
                    }
                    else {
                        if (mContext instanceof SettingActivity) {
                            mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.action.BT_PAIRED_DEVICE_CONNECT_FAIL"));
                        } else {
                            mContext.sendBroadcast(new Intent("com.lge.media.lgpocketphoto.frame.action.BT_PAIRED_DEVICE_CONNECT_FAIL"));
                        }
                        return;
                    }
                    return;
            }
        }
    }


    /**
     * Connects on its own thread because BluetoothSocket.connect blocks. check_connect records
     * progress: 0 while connecting, 1 once connected, -1 after a failure and -2 when the watchdog
     * times out.
     */
    private class SocketConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket btSocket = null;

        int check_connect = 0;

        public SocketConnectThread(BluetoothDevice device) {
            super("Socket Connect Thread");
            this.device = device;

        }

        /**
         * Closes the socket with a 500 ms pause before and after. It does not call
         * Thread.interrupt, so a blocked connect ends only through the socket close.
         */
        public void interrupt() {
            if (btSocket != null) {
                try {
                    Thread.sleep(500);
                    btSocket.close();
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            }
        }

        public void run() {
            try {
                // This is the standard Serial Port Profile service UUID;
                // createRfcommSocketToServiceRecord makes a secure socket whose channel is found
                // by an SDP lookup of that UUID.
                btSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));

                if (btSocket == null) {
                    markConnectionFailed(btSocket);
                    return;
                }

                check_connect = 0;
                // Watchdog that turns Bluetooth off if the connect call hangs
                try {
                    // The watchdog starts before connect() so it is already counting while
                    // connect() blocks.
                    new ConnectTask().execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Blocks until the link is up or an IOException is thrown.
                btSocket.connect();

                // Marks success so the watchdog, when it wakes, leaves the adapter on.
                check_connect = 1;

                Thread.sleep(200);
            } catch (Exception e1) {
                e1.printStackTrace();
                check_connect = -1;
                BluetoothOppPreference.getInstance(mContext).removeChannel(device, OPUSH_UUID16);
                markConnectionFailed(btSocket);
                return;
            }

            // Only 0 is treated as failure here; a connect that returned normally has already set
            // 1 and goes to the else branch.
            if (check_connect == 0) {
                check_connect = -1;
                BluetoothOppPreference.getInstance(mContext).removeChannel(device, OPUSH_UUID16);
                markConnectionFailed(btSocket);
            } else {
                try {
                    SharedPreferences myPreferences = AppUtil.getPreferences();
                    SharedPreferences.Editor Editor = myPreferences.edit();

                    // Stores the connected address as latest_mac for later use.
                    Editor.putString("latest_mac", btSocket.getRemoteDevice().getAddress());

                    // If getName returns null, the contains calls below throw, and the catch
                    // reports the connection as failed.
                    String name = device.getName();

                    Log.d("Marlo", "SPP SocketConnectThread: " + name);
                    // print_setting is true when the name contains any listed model string.
                    // upgrade_ready reads it to pick the expected model id in the reply, and
                    // ALERT_FINISH reads it to pick the finish message.
                    if (name.contains("PD239") || name.contains("PD241") || name.contains("PD238") || name.contains("PD251") || name.contains("PD261") || name.contains("PD269"))
                        Editor.putBoolean("print_setting", true);
                    else
                        Editor.putBoolean("print_setting", false);

                    Editor.commit();

                    AppUtil.setConnectModel(name);

                    // Hands the connected socket to EventHandler, which takes it over as the
                    // shared session.
                    mSessionHandler.obtainMessage(RFCOMM_CONNECTED, btSocket).sendToTarget();

                } catch (Exception e) {
                    BluetoothOppPreference.getInstance(mContext).removeChannel(device, OPUSH_UUID16);
                    markConnectionFailed(btSocket);
                }
            }

        }

        private void markConnectionFailed(Socket s) {
            try {
                s.close();
            }
            catch (IOException e) {}

            mSessionHandler.obtainMessage(RFCOMM_ERROR).sendToTarget();
        }

        /**
         * This overload is the one chosen for btSocket. It closes the socket when present, ignores
         * close errors, and always posts RFCOMM_ERROR.
         */
        private void markConnectionFailed(BluetoothSocket s) {
            if (s != null)
            {
                try {
                    s.close();
                }
                catch (IOException e) {}
            }

            mSessionHandler.obtainMessage(RFCOMM_ERROR).sendToTarget();
        }



        /**
         * Connect watchdog: after 20 seconds it disables the Bluetooth adapter if check_connect is
         * still 0, so a connect that never returns gets ended.
         */
        private class ConnectTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(20000);

                    if (check_connect == 0) {
                        // -2 records that the timeout fired, so the value is no longer 0.
                        check_connect = -2;

                        if (mAdapter != null)
                            mAdapter.disable();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    /**
     * Codes 10 to 14 go to EventHandler and 15 to 23 to mHandler; codes 2, 3 and 4 sent to the
     * activities belong to their own handlers.
     */
    public static final int OBEX_SEND_FIRST_PACKET = 14;
    public static final int SEND_BULK_PACKET = 15;
    public static final int UPDATE_START = 16;
    public static final int UPDATE_SUCCESS = 17;
    public static final int ALERT_FINISH = 18;
    public static final int UPDATE_FAIL = 19;
    public static final int TRANSFER_FAIL = 20;
    public static final int UPDATE_CANCEL = 21;
    public static final int SEND_PACKET_FAIL = 22;
    public static final int SEND_UPDATE_PACKET_FAIL = 23;
    public static final int RFCOMM_ERROR = 10;
    public static final int RFCOMM_CONNECTED = 11;
    public static final int SDP_RESULT = 12;
    public static final int OBEX_SEND_PACKET = 13;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so the
     * instance must be created on the main thread for these view updates to be legal.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Shows per as it is when the message is handled, which can be newer than when it was
            // posted. Reaching 100 disables the cancel button so the finished transfer can no
            // longer be cancelled.
            if (msg.what == SEND_BULK_PACKET) {
                TextView percent = (TextView)msg.obj;
                percent.setText(mContext.getResources().getString(R.string.device_updating_percent)
                        + "  " + String.valueOf(per) + "%");

                if (per == 100) {
                    if (cancel_button != null) {
                        cancel_button.setClickable(false);
                        cancel_button.setFocusable(false);
                        cancel_button.setEnabled(false);
                    }
                }
            } else if (msg.what == UPDATE_START) {
                TextView percent = (TextView)msg.obj;
                percent.setText (R.string.device_updating_flash);
            }
            else if (msg.what == UPDATE_SUCCESS) {
                // Sets a fixed literal success text instead of a string resource and releases the
                // keep-screen-on flag.
                TextView percent = (TextView)msg.obj;
                percent.setText("업데이트 성공");

                ((SettingActivity)mContext).keepScreenOn(false);
            }
            else if (msg.what == ALERT_FINISH) {
                // ALERT_FINISH chooses the finish toast: print_setting true with any is_pd flag
                // set gives gen1, print_setting true with none set gives gen2, and print_setting
                // false gives gen1. It then closes the session and clears the activity's transfer
                // references.
                SharedPreferences myPreferences = AppUtil.getPreferences();
                SharedPreferences.Editor Editor = myPreferences.edit();

                if (myPreferences.getBoolean("print_setting", false)) {
                    boolean isPD251 = myPreferences.getBoolean("is_pd251", false);
                    boolean isPD261 = myPreferences.getBoolean("is_pd261", false);
                    boolean isPD269 = myPreferences.getBoolean("is_pd269", false);

                    Log.d("Marlo", "isPD251: " + isPD251);

                    if (isPD251 || isPD261 || isPD269)
                        AppUtil.createToast(mContext, R.string.device_update_finish_gen1, Toast.LENGTH_LONG);
                    else
                        AppUtil.createToast(mContext, R.string.device_update_finish_gen2, Toast.LENGTH_LONG);

                } else {
                    AppUtil.createToast(mContext, R.string.device_update_finish_gen1, Toast.LENGTH_LONG);
                }

                AppUtil.showToast();

                if (((SettingActivity) mContext).mtrans != null)
                    ((SettingActivity) mContext).mtrans.CloseSppSession();

                ((SettingActivity) mContext).mtrans = null;
                // Clearing mBulk detaches AlertWorker from the finished transfer.
                AlertWorker.mBulk = null;

                ((SettingActivity)mContext).keepScreenOn(false);

                // The new-firmware marker and the button colour are recomputed from
                // AppUtil.isFirmwareUpdate after the flag is cleared.
                AppUtil.setFirmwareUpdate(false);
                ((SettingActivity)mContext).findViewById(R.id.idSettingNew).setVisibility(AppUtil.isFirmwareUpdate() ? View.VISIBLE : View.INVISIBLE);

                Button btnDevInfo = (Button) ((SettingActivity)mContext).findViewById(R.id.idDevInfo);
                if (AppUtil.isFirmwareUpdate())
                    btnDevInfo.setTextColor(0xffdb0d5b);
                else
                    btnDevInfo.setTextColor(0xff000000);
            }
            else if (msg.what == UPDATE_FAIL) {
                // Device-side update failure: only the message and screen flag are handled; the
                // session is not closed here.
                AppUtil.createToast(mContext, R.string.device_update_fail_device_error, Toast.LENGTH_LONG);
                AppUtil.showToast();

                AlertWorker.mBulk = null;
                ((SettingActivity)mContext).keepScreenOn(false);
            }
            else if (msg.what == TRANSFER_FAIL) {
                // Bulk transfer failed without a cancel; the session is closed and the activity's
                // transfer reference cleared.
                AppUtil.createToast(mContext, R.string.device_update_fail, Toast.LENGTH_LONG);
                AppUtil.showToast();

                if (((SettingActivity) mContext).mtrans != null)
                    ((SettingActivity) mContext).mtrans.CloseSppSession();

                ((SettingActivity) mContext).mtrans = null;
                AlertWorker.mBulk = null;

                ((SettingActivity)mContext).keepScreenOn(false);
            }
            else if (msg.what == UPDATE_CANCEL) {
                // Cancel handling leaves the session open; update has already sent the cancel
                // frame.
                AppUtil.createToast(mContext, R.string.device_update_cancel, Toast.LENGTH_LONG);
                AppUtil.showToast();

                ((SettingActivity)mContext).keepScreenOn(false);
                AlertWorker.mBulk = null;
            }
            else if (msg.what == SEND_PACKET_FAIL) {
                // Connection-level failure: closes the session, dismisses both dialogs and asks
                // the user to check the printer's power.
                if (((SettingActivity) mContext).mtrans != null)
                    ((SettingActivity) mContext).mtrans.CloseSppSession();

                ((SettingActivity) mContext).mtrans = null;
                AlertWorker.mBulk = null;
                if (alert != null)
                    alert.dismiss();
                if (previous_alert != null)
                    previous_alert.dismiss();

                AppUtil.createToast(mContext, R.string.print_device_power_check, Toast.LENGTH_LONG);
                AppUtil.showToast();

                ((SettingActivity)mContext).keepScreenOn(false);
            }
            else if (msg.what == SEND_UPDATE_PACKET_FAIL) {
                // Same cleanup as SEND_PACKET_FAIL, but with the update-failure message; posted
                // for failures after the bulk transfer.
                if (((SettingActivity) mContext).mtrans != null)
                    ((SettingActivity) mContext).mtrans.CloseSppSession();

                ((SettingActivity) mContext).mtrans = null;
                AlertWorker.mBulk = null;
                if (alert != null)
                    alert.dismiss();
                if (previous_alert != null)
                    previous_alert.dismiss();

                AppUtil.createToast(mContext, R.string.device_update_fail_device_error, Toast.LENGTH_LONG);
                AppUtil.showToast();

                ((SettingActivity)mContext).keepScreenOn(false);
            }
        }
    };

    // Big-endian encoding of the lower 24 bits
    public byte[] intToByteArray(int value) {

        // Takes the low 24 bits of value, most significant first: 0x012345 gives offsets 16, 8 and
        // 0 and bytes 01 23 45. Higher bits are dropped, so 0x01000000 gives 00 00 00, and -1
        // gives FF FF FF.
        byte[] b = new byte[3];
        for (int i = 0; i < b.length; i++) {

            int offset = (b.length - 1 - i) * 8;

            b[i] = (byte) ((value >>> offset) & 0xFF);

        }

        return b;

    }

    /**
     * Streams a firmware file as framed chunks over the open session. It returns 0 once filesize
     * bytes have been sent, and 1 on a failed open, an early end of file, a failed write or a
     * cancel. Progress goes to per, the bar and the text view.
     */
    public int sendPacket_Bulk (ProgressBar nProgressBar, TextView percent, Button Cancel_button, String filename, byte model_id, int max_firmware_size) {
        byte[] filebuffer = new byte[SPP_PACKET_LENGTH];

        InputStream inPacket = null;
        OutputStream outPacket = null;
        DataOutputStream outFileStream = null;
        DataInputStream mFileStream = null;

        AssetManager am = mContext.getResources().getAssets();
        int c = 0;
        int current_position = 0;
        int filesize = 0;

        try {
            outPacket = mbtSocket.getOutputStream();
            outFileStream = new DataOutputStream(outPacket);

            Log.d("Marlo", "FW flie name to update: " + filename);
            // The downloaded temp file is read from app-private storage, and its size comes from
            // the caller; any other name is an asset whose size is taken from available().
            if (filename.equals("tempFirmware.bin")) {
                inPacket = mContext.openFileInput(filename);
                filesize = max_firmware_size;
            } else {
                inPacket = am.open(filename);
                filesize = inPacket.available();
            }
        } catch (IOException e) {
            // A failed open closes whatever is open, clears the shared socket and returns 1.
            e.printStackTrace();
            try {
                if (inPacket != null)
                    inPacket.close();
                outPacket.close();
                mbtSocket.close();
                mbtSocket = null;

                Log.d("Marlo", "Fail to open file handle");
                return 1;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        mFileStream = new DataInputStream(inPacket);

        // Stops when filesize bytes have been sent or cancel is set; the flag is checked once per
        // frame.
        while (current_position < filesize && !cancel) {
            // Packet header: 0x55 0x55 0x00 0x00, command, sub command, 0x55, 3-byte payload length
            filebuffer[0] = (byte) 0x55;
            filebuffer[1] = (byte) 0x55;
            filebuffer[2] = (byte) 0x00;
            filebuffer[3] = (byte) 0x00;
            filebuffer[4] = 0x05;
            filebuffer[5] = model_id;
            filebuffer[6] = 0x55;

            try {
                // Reads up to SPP_PACKET_LENGTH - 10 file bytes after the header; with the default
                // 100 that is 90 bytes, and the frame written is c + 10 bytes long.
                c = mFileStream.read(filebuffer, 10, SPP_PACKET_LENGTH - 10);
                // -1 means the file ended before filesize bytes were sent, for example when
                // max_firmware_size exceeds the real file; this counts as failure.
                if (c < 0) {
                    inPacket.close();
                    return 1;
                }
                // The chunk length goes in bytes 7 to 9; a full default chunk of 90 gives 00 00
                // 5A.
                byte[] byteLength = intToByteArray(c);
                filebuffer[7] = byteLength[0];
                filebuffer[8] = byteLength[1];
                filebuffer[9] = byteLength[2];
                outFileStream.write(filebuffer, 0, c + 10);

                outFileStream.flush();

                // Computed before current_position advances, so the value lags one frame: with
                // filesize 1000 and 900 already sent it shows 90, and the loop itself never shows
                // 100.
                per = (int) ((float) ((float) current_position / (float) filesize) * 100);

                if (nProgressBar != null)
                    nProgressBar.setProgress(per);

                mHandler.obtainMessage(SEND_BULK_PACKET, percent).sendToTarget();

                current_position += c;

            } catch (IOException e) {
                e.printStackTrace();
                try {
                    inPacket.close();
                    outPacket.close();
                    mbtSocket.close();
                    mbtSocket = null;

                    Log.d("Marlo", "Fail while sending fw");
                    return 1;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            try {
                // 10 ms pause between frames.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A cancel returns 1 with the file still open; update then sends the cancel frame.
        if (cancel) {
            Log.d("Marlo", "Cancel true");
            return 1;
        }

        // 100 is set only after a complete transfer, which also disables the cancel button in
        // mHandler.
        per = 100;

        if (nProgressBar != null)
            nProgressBar.setProgress(per);

        mHandler.obtainMessage(SEND_BULK_PACKET, percent).sendToTarget();

        try {
            if (inPacket != null) {
                inPacket.close();
                if (mFileStream != null)
                    mFileStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Announces an update with command byte 0x04, the model id and the total firmware size, then
     * checks the reply. It returns 0 when the printer accepts, 1 when it does not, and -1 when the
     * exchange fails.
     */
    public int upgrade_ready (int max_payload_length, byte model_id, int max_firmware_size) {
        DataOutputStream outFileStream = null;
        InputStream inPacket = null;
        OutputStream outPacket = null;

        byte[] buffer = new byte[32];

        // Shared with sendPacket_Bulk, so this sets the frame size used by a later update call.
        if (max_payload_length > 0)
            SPP_PACKET_LENGTH = max_payload_length;

        try {
            inPacket = mbtSocket.getInputStream();
            outPacket = mbtSocket.getOutputStream();
            outFileStream = new DataOutputStream(outPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i=0; i < 32; i++)
            buffer[i] = 0;

        try {
            buffer[0] = (byte)0x55;
            buffer[1] = (byte)0x55;
            buffer[2] = (byte)0x00;
            buffer[3] = (byte)0x00;
            buffer[4] = (byte)0x04;
            buffer[5] = model_id;
            buffer[6] = (byte)0x55;


            // Size in bytes 7 to 9, big-endian: 1,048,576 (0x100000) is sent as 10 00 00; sizes of
            // 16 MiB or more lose their upper bits.
            byte[] byteLength = intToByteArray(max_firmware_size);
            buffer[7] = byteLength[0];
            buffer[8] = byteLength[1];
            buffer[9] = byteLength[2];
            outFileStream.write(buffer);
            outFileStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inPacket.close();
                outPacket.close();
                mbtSocket.close();
                mbtSocket = null;

                return -1;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        SharedPreferences myPreferences = AppUtil.getPreferences();
        SharedPreferences.Editor Editor = myPreferences.edit();

        try {
            inPacket.read(buffer);

            // Acceptance needs reply byte 4 equal to 0x01 and byte 7 equal to 0. Byte 5 must equal
            // model_id when print_setting is true, or model_id + 1 when it is false; for model_id
            // 3 that is 3 or 4.
            if ((buffer[4] == 0x01) && (buffer[5] == model_id) && (buffer[7] == 0x00) && myPreferences.getBoolean("print_setting", false))
                return 0;
            else if ((buffer[4] == 0x01) && (buffer[5] == model_id + 1) && (buffer[7] == 0x00) && !myPreferences.getBoolean("print_setting", false))
                return 0;
            else
                return 1;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inPacket.close();
                outPacket.close();
                mbtSocket.close();
                mbtSocket = null;

                return -1;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Reached only when closing after a failed read itself threw.
        return -1;
    }

    /**
     * Runs the whole firmware update on the shared session: the bulk transfer, then three replies
     * with byte 4 equal to 0x02, then 0x04 with byte 5 equal to 0x00, then 0x04 with byte 5 equal
     * to 0x01. Any mismatch posts SEND_UPDATE_PACKET_FAIL. A failed transfer sends a cancel frame
     * when cancel is set, and otherwise reports TRANSFER_FAIL.
     */
    public void update (ProgressBar nProgressBar, TextView percent, Button Cancel_button, int max_payload_length, String filename, byte model_id, int max_firmware_size) {

        DataOutputStream outFileStream = null;
        InputStream inPacket = null;
        OutputStream outPacket = null;

        byte[] buffer = new byte[32];

        try {
            inPacket = mbtSocket.getInputStream();
            outPacket = mbtSocket.getOutputStream();
            outFileStream = new DataOutputStream(outPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Kept so mHandler can disable the button when progress reaches 100.
        cancel_button = Cancel_button;

        // Must be set before sendPacket_Bulk, which sizes its frames from this field.
        if (max_payload_length > 0)
            SPP_PACKET_LENGTH = max_payload_length;

        Log.d("Marlo", "=== Start F/W update ===");

        if (sendPacket_Bulk(nProgressBar, percent, Cancel_button, filename, model_id, max_firmware_size) == 0) {
            for (int i=0; i < 32; i++)
                buffer[i] = 0;

            try {
                inPacket.read(buffer);
                // Byte 4 equal to 0x02 is logged as a completed transfer; anything else ends the
                // update as a failure.
                if (buffer[4] == 0x02) {
                    Log.d("Marlo", "- Complete to transfer F/W");

                    for (int i=0; i < 32; i++)
                        buffer[i] = 0;

                    inPacket.read(buffer);
                    // 0x04 with byte 5 equal to 0x00 is logged as flashing having begun and
                    // switches the text to the updating message.
                    if (buffer[4] == 0x04 && buffer[5] == 0x00) {
                        mHandler.obtainMessage(UPDATE_START, percent).sendToTarget();
                        Log.d("Marlo", "- Updating F/W...");
                    } else {
                        mHandler.obtainMessage(SEND_UPDATE_PACKET_FAIL).sendToTarget();
                        return;
                    }

                    for (int i=0; i < 32; i++)
                        buffer[i] = 0;

                    inPacket.read(buffer);
                    Log.d("Marlo", "- [F/W Update Result] buffer[4]: " + buffer[4] + ", buffer[5]: " + buffer[5]);
                    // 0x04 with byte 5 equal to 0x01 is logged as success; any other value closes
                    // the session and reports failure.
                    if (buffer[4] == 0x04 && buffer[5] == 0x01) {
                        // The session is closed before ALERT_FINISH arrives, so the
                        // CloseSppSession call made there finds no socket.
                        CloseSppSession();

                        try {
                            // Delays the finish message by 3 seconds.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (alert != null)
                            alert.dismiss();
                        if (previous_alert != null)
                            previous_alert.dismiss();
                        mHandler.obtainMessage(ALERT_FINISH).sendToTarget();

                        Log.d("Marlo", "- F/W update is success");
                    } else {
                        inPacket.close();
                        outPacket.close();
                        mbtSocket.close();
                        mbtSocket = null;

                        mHandler.obtainMessage(SEND_UPDATE_PACKET_FAIL).sendToTarget();
                        Log.d("Marlo", "- F/W update is fail");
                    }
                } else {
                    mHandler.obtainMessage(SEND_UPDATE_PACKET_FAIL).sendToTarget();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Marlo", "- Occur 1st Excecption: " + e.toString());
                try {
                    inPacket.close();
                    outPacket.close();
                    mbtSocket.close();
                    mbtSocket = null;
                    mHandler.obtainMessage(SEND_UPDATE_PACKET_FAIL).sendToTarget();
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.d("Marlo", "- Occur 2nd Excecption: " + e.toString());
                }
            }
        } else {
            // A cancel is reported to the printer with command byte 0x03 and the model id, then to
            // the user as UPDATE_CANCEL.
            if (cancel) {
                for (int i=0; i < 32; i++)
                    buffer[i] = 0;

                try {
                    buffer[0] = (byte)0x55;
                    buffer[1] = (byte)0x55;
                    buffer[2] = (byte)0x00;
                    buffer[3] = (byte)0x00;
                    buffer[4] = (byte)0x03;
                    buffer[5] = model_id;
                    buffer[6] = (byte)0x55;


                    outFileStream.write(buffer);
                    outFileStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        inPacket.close();
                        outPacket.close();
                        mbtSocket.close();
                        mbtSocket = null; return;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                mHandler.obtainMessage(UPDATE_CANCEL).sendToTarget();

                // Cleared here so the next transfer does not stop at once; no other shown path
                // resets it.
                cancel = false;
                if (alert != null)
                    alert.dismiss();

                return;
            }

            if (alert != null)
                alert.dismiss();
            if (previous_alert != null)
                previous_alert.dismiss();

            // Reached for an open failure, early end of file or failed write in the bulk transfer.
            mHandler.obtainMessage(TRANSFER_FAIL).sendToTarget();
        }
    }
}
