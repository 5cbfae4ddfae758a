/*
 * Shows a splash screen, then decides whether to reconnect to the last Bluetooth device before
 * opening PocketPhotoActivity. onCreate keeps any shared image URI, resets shared PocketPhotoDoc
 * state in initialize and schedules mMoveRunnable on mMoveHandler. When that runnable fires it
 * turns Bluetooth on and either asks for permissions or starts deviceAutoConnect, which waits on a
 * ProgressThreadTask and may call connectDevice. The connection outcome arrives as one of three
 * broadcasts handled by mReceiver, and every completed path ends in moveMainActivity, which
 * forwards the URI and finishes this activity. Permission results from onActivityResult are queued
 * in mRunnableQueue and only run once fragments resume.
 */
package com.lge.media.lgpocketphoto;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.IResultListener;
import com.lge.media.lgpocketphoto.utill.PocketPhotoImageLoader;
import com.lge.media.lgpocketphoto.utill.ProgressThreadTask;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * First(Main) Activity
 * <p>
 * A splash screen is displayed.
 * 
 */
public class IntroActivity extends PocketPhotoBaseActivity {
    private static final String LOG_TAG = "IntroActivity";
    /**
     * Actions deferred from onActivityResult until onResumeFragments; each entry runs once on its
     * own thread and the list is then emptied.
     */
    private List<Runnable> mRunnableQueue = new ArrayList<Runnable>();
    /**
     * String form of the EXTRA_STREAM of an image ACTION_SEND intent; it stays null for other
     * launches and is passed on as the "uri" extra.
     */
    private String mSendUri = null;
    /**
     * Set only by deviceAutoConnect; cleared and dropped in onDestroy.
     */
    private ProgressThreadTask mThreadTask;
    /**
     * Delay in milliseconds before mMoveRunnable runs: 2000 by default, set to 0 in initialize
     * when a connect address other than the all-zero one is saved.
     */
    private long mMoveTime = 2000;

    /**
     * A broadcast receiver that handles the bluetooth connection result.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED".equals(action)) {
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_CONNECTED");
                dismissProgressDialog();
                // mMoveHandler is null once mMoveRunnable has run, so removal is skipped then;
                // otherwise removing it keeps the splash from also falling through to
                // moveNextActivity.
                if (mMoveHandler != null) {
                    mMoveHandler.removeCallbacks(mMoveRunnable);
                }
                // Leaving waits for requestDeviceInfo to report; params[0] must be a Boolean.
                // Device info is sent only on success, but moveMainActivity runs either way.
                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object... params) {
                        boolean bResult = (boolean) params[0];
                        if (bResult) {
                            sendDeviceInfo();
                        }
                        moveMainActivity();
                    }
                });

            } else if ("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL".equals(action)
                    || "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL".equals(action)) {
                // Both failure actions go straight to the main screen without requesting device
                // info.
                Log.d(LOG_TAG, "CONNECTED_FAIL action: " + action);
                dismissProgressDialog();
                if (mMoveHandler != null) {
                    mMoveHandler.removeCallbacks(mMoveRunnable);
                }
                moveMainActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_main);

        updateAppPos(IntroActivity.this);

        // Get network country code
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryName = tMgr.getNetworkCountryIso();
        Log.d(LOG_TAG, "country: " + countryName);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Log.d(LOG_TAG, "intent action: " + action + ", type: " + type);
        // Only ACTION_SEND with a MIME type containing "image/" fills mSendUri; for example
        // "image/jpeg" qualifies, while "text/plain" leaves it null.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.indexOf("image/") != -1) {
                Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                mSendUri = uri.toString();
                Log.d(LOG_TAG, "intent mSendUri: " + mSendUri);
            }
        }

        // Screen layout, bluetooth and handler initialization
        initialize();
        registerReceiver();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.d(LOG_TAG, "onResumeFragments");
        // Each queued runnable only posts back with runOnUiThread, so deviceAutoConnect or
        // perfectFinish still execute on the main thread, but only after the activity has resumed.
        // Clearing the list afterwards makes each run exactly once.
        for (Runnable r : mRunnableQueue) {
            Thread t = new Thread(r);
            t.start();
        }
        mRunnableQueue.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();
        // Bound here but unbound only in onDestroy, not in onStop.
        doBindService();
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
        // Removing the pending runnable keeps it from switching Bluetooth and starting activities
        // after destruction.
        if (mMoveHandler != null) {
            mMoveHandler.removeCallbacks(mMoveRunnable);
        }
        if (mThreadTask != null) {
            mThreadTask.clear();
            mThreadTask = null;
        }

        unregisterReceiver();
        doUnbindService();
    }

    /**
     * Initializes the screen and data.
     */
    @Override
    protected void initialize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        Log.d(LOG_TAG, "Device DPI: " + (float) outMetrics.densityDpi);

        // Leftover firmware downloads and the license file are removed at every start.
        Utils.cleanDir(Utils.getFwDownloadDirFile());
        Utils.cleanGarbageFile(Utils.getPocketPhotoLicenseFile());

        // Notice and event flags and dialogs are reset, and the image loader is set to READY, so
        // each session starts with none shown.
        PocketPhotoDoc.getInstance().setActivityNoticeView(false);
        PocketPhotoDoc.getInstance().setNoticeDialogFragment(null);
        PocketPhotoDoc.getInstance().setActivityEventView(false);
        PocketPhotoDoc.getInstance().setEventDialogFragment(null);
        PocketPhotoDoc.getInstance().setLoaderState(PocketPhotoImageLoader.Status.READY);

        // A device item left from an earlier session has its connection cancelled and the shared
        // document reset.
        if (PocketPhotoDoc.getInstance().getConnectDeviceItem() != null) {
            Log.d(LOG_TAG, "initialize connect service");
            PocketPhotoManager.getInstance().cancelConnectDevice(IntroActivity.this);
            PocketPhotoDoc.getInstance().initialize();
        }

        // When this preference is false and Bluetooth is on, Bluetooth is switched off;
        // mMoveRunnable later switches it back on, so the adapter is cycled before any reconnect.
        boolean bFirstRun = PocketPhotoDoc.getInstance().getPreferencesPhotoViewFirstRun();
        if (!bFirstRun && PocketPhotoManager.getInstance().isBluetoothStateOn()) {
            Log.d(LOG_TAG, "initialize switchBT off");
            switchBT(false);
        }

        // If the last disconnect was at least 60000 ms ago the saved address is reset to all-zero;
        // for example 30 s ago keeps it and 90 s ago resets it, while mMoveTime stays 0 in both
        // cases.
        if (!PocketPhotoDoc.getInstance().getPreferencesConnectAddress().equals("00:00:00:00:00:00")) {
            mMoveTime = 0;
            long lastTime = PocketPhotoDoc.getInstance().getPreferencesLastDisConnectTime();
            long passedTime = System.currentTimeMillis() - lastTime;
            if (passedTime >= 1 * 60 * 1000) { // 1min
                PocketPhotoDoc.getInstance().savePreferencesConnectAddress("00:00:00:00:00:00");
            }
        }

        // The only place mMoveRunnable is scheduled; connection broadcasts that arrive first
        // remove it.
        mMoveHandler.postDelayed(mMoveRunnable, mMoveTime);

    }

    /**
     * Refresh after the startActivityForResult() operation has finished.
     * <p>
     * When the result is RESULT_OK, the device auto connection is performed;
     * otherwise the app is finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");
        updateAppPos(IntroActivity.this);
        switch (requestCode) {
            // Results are not acted on here but queued, so the work runs in onResumeFragments
            // after the activity has resumed. RESULT_OK leads to deviceAutoConnect and any other
            // code leads to perfectFinish.
            case Define.REQUEST_CODE_PERMISSION:
                if (resultCode == Activity.RESULT_OK) {
                    mRunnableQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            IntroActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(LOG_TAG, "RESULT_OK");
                                    deviceAutoConnect();
                                }
                            });
                        }
                    });
                } else {
                    mRunnableQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            IntroActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(LOG_TAG, "RESULT_NOK");
                                    perfectFinish();
                                }
                            });
                        }
                    });

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Enable or disable bluetooth.
     * 
     * @param bSet
     *            The bluetooth enable state.
     */
    private void switchBT(boolean bSet) {
        // Does nothing on a device without an adapter. enable and disable only request the change,
        // and the adapter state switches asynchronously.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bSet) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }

    /**
     * Register a receiver for receiving broadcasts.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // These three actions must match the strings compared in mReceiver character for
        // character, or the broadcast is dropped or ignored.
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Unregister a receiver for receiving broadcasts.
     */
    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * Moves to the next activity.
     */
    private void moveNextActivity() {
        Log.d(LOG_TAG, "moveNextActivity Call");
        // From API 23 the runtime permissions in isGrantedPermission are checked first. If any are
        // missing, PermissionSetActivity is launched and its result returns through
        // onActivityResult. Below API 23 auto-connect starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGrantedPermission()) {
                deviceAutoConnect();
            } else {
                launchPermissionActivity(PermissionSetActivity.TYPE_ALL);
            }
        } else {
            deviceAutoConnect();
        }
    }

    private void moveMainActivity() {
        Log.d(LOG_TAG, "moveMainActivity Call");
        // Clears the auto-connecting flag that deviceAutoConnect may have set. finish removes the
        // splash so back navigation does not return to it.
        PocketPhotoDoc.getInstance().setAutoConnecting(false);
        Intent intent = new Intent(IntroActivity.this, PocketPhotoActivity.class);
        intent.putExtra("uri", mSendUri);
        startActivity(intent);
        finish();
    }

    /**
     * Connect to the last connected device.
     */
    private void deviceAutoConnect() {
        String address = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
        Log.d(LOG_TAG, "deviceAutoConnect address: " + address);
        // With no saved device address or with Bluetooth off, connecting is skipped entirely.
        if (address == null || !isBluetoothStateOn()) {
            moveMainActivity();
            return;
        }
        mThreadTask = new ProgressThreadTask();
        mThreadTask.run(IntroActivity.this, null, new ProgressThreadTask.OnTaskListener() {
            @Override
            public void onData(Intent intent) throws Exception {
                // Wait until the task stops or the connect address is cleared
                boolean select_timer = true;
                // The background loop polls every 500 ms and exits when
                // ProgressThreadTask.isTaskRuning turns false or the connect address reads
                // all-zero, writing all-zero on exit; oldTimer only feeds the elapsed time in the
                // log.
                long oldTimer = System.currentTimeMillis();
                while (select_timer) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String connectAddress = PocketPhotoDoc.getInstance().getPreferencesConnectAddress();
                    long newTimer = System.currentTimeMillis();
                    Log.d(LOG_TAG, "deviceAutoConnect connectAddress: " + connectAddress + ", loop_timer: " + (newTimer - oldTimer));

                    if (!ProgressThreadTask.isTaskRuning || connectAddress.equals("00:00:00:00:00:00")) {
                        PocketPhotoDoc.getInstance().savePreferencesConnectAddress("00:00:00:00:00:00");
                        select_timer = false;
                    }
                }
            }

            @Override
            public void onPost(Intent intent) {
                super.onPost(intent);

                // Runs only with Bluetooth on. A device for which isFirstModel is true goes
                // straight to the main screen. Otherwise the auto-connecting flag is set and,
                // while the task still runs, after 1000 ms a progress dialog is shown and
                // connectDevice is called. Its outcome reaches mReceiver as a broadcast.
                boolean bluetoothState = isBluetoothStateOn();
                if (bluetoothState) {
                    boolean firstModel = PocketPhotoDoc.getInstance().isFirstModel(address);
                    if (firstModel) {
                        moveMainActivity();
                    } else {
                        PocketPhotoDoc.getInstance().setAutoConnecting(true);
                        if (ProgressThreadTask.isTaskRuning) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAutoConnectProgressDialog(R.string.dialog_msg_device_connecting);
                                    connectDevice(address);
                                }
                            }, 1000); // 1sec
                        }
                    }
                }
            }
        });
    }

    /**
     * Left empty, as are onFragmentLoad and update: the splash screen has no loader, fragment or
     * refresh work.
     */
    @Override
    protected void onLoaderUpdate() {
    }

    @Override
    public void onFragmentLoad() {
    }

    @Override
    protected void update() {
    }

    private boolean isGrantedPermission() {
        // Fine location is required. For storage, false is returned only when both write and read
        // are denied, so either grant alone passes.
        if (ContextCompat.checkSelfPermission(IntroActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;

        if (ContextCompat.checkSelfPermission(IntroActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(IntroActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return false;

        return true;
    }

    /**
     * Created on the UI thread during construction, so posted runnables run there; mMoveRunnable
     * sets it to null when it fires.
     */
    Handler mMoveHandler = new Handler();
    /**
     * Runs when no connection result has arrived in time: turns bluetooth on
     * and moves to the next activity.
     */
    Runnable mMoveRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(LOG_TAG, "NOT RECEIVE ACTION_BLUETOOTH_DEVICE_DISCONNECTED");
            // Nulling the handler marks the timeout as fired, so the receiver and onDestroy skip
            // removeCallbacks afterwards.
            mMoveHandler = null;
            switchBT(true);
            moveNextActivity();
        }
    };
}
