/*
 * Runs the main screen, which swaps a photo-view fragment and a settings fragment in
 * R.id.id_main_view and starts printing, device connection, camera, gallery and edit flows from
 * buttons, NFC tags, shakes and Bluetooth broadcasts. Screen position, selected photo, connected
 * device and dialog flags live in the PocketPhotoDoc singleton; Bluetooth and OPP state come from
 * PocketPhotoManager. Photo loads and activity results are wrapped in runnables on mRunnableQueue,
 * and onResumeFragments starts them only once external storage permission is granted. The
 * isAutoPrinting and isAutoDeviceInfo flags mark connection attempts started by a tag or a shake,
 * so that a failure raises no dialog and a success is routed by sendDeviceConnectModule.
 */
package com.lge.media.lgpocketphoto;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.bumptech.glide.Glide;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc.APP_POS;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.nfc.ParsedNdefRecord;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.CameraUtil;
import com.lge.media.lgpocketphoto.utill.DataLoaderManager;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IResultListener;
import com.lge.media.lgpocketphoto.utill.PocketPhotoImageLoader;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.BaseFragment;
import com.lge.media.lgpocketphoto.view.PhotoViewFragment;
import com.lge.media.lgpocketphoto.view.SettingFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single entry point for toolbar, bottom-bar and quick-print clicks, simple-dialog button and
 * cancel callbacks, and accelerometer events; each callback dispatches on a view id or request
 * code and then usually calls update() to redraw the menus and the current fragment.
 */
public class PocketPhotoActivity extends PocketPhotoBaseActivity implements FragmentReplaceable, View.OnClickListener, ISimpleDialogListener, ISimpleDialogCancelListener, SensorEventListener {
    private static final String LOG_TAG = "PocketPhotoActivity";

    /**
     * Values for mOptionMenuState, chosen in updateTopMenu from the shared screen position just
     * before the options menu is invalidated.
     */
    private final static int DEFAULT_MENU = 0;
    private final static int SETTING_MENU = 1;

    /**
     * Bottom-bar views; initialize() sets their click listeners and updateBottomMenu sets their
     * enabled and selected state for the current screen.
     */
    View mMoveMain;
    View mMoveEdit;
    View mMoveCamera;
    View mMoveSetting;
    /**
     * Both fragments are created once in initialize() and reused by replaceFragment and
     * setDefaultFragment, so switching screens reattaches the same instances instead of building
     * new ones.
     */
    PhotoViewFragment mPhotoViewFragment;
    SettingFragment mSettingFragment;

    /**
     * Shown and enabled on the photo view only when photos exist and no OPP receive is running;
     * made invisible on the settings screen.
     */
    Button mQuickPrint;

    int mOptionMenuState = DEFAULT_MENU;
    /**
     * Pending settings sub-menu id; 0 means none. A value above zero is launched by
     * sendDeviceConnectModule on the settings screen once a connection completes and is then reset
     * to 0; the connect dialog's negative and cancel handlers also reset it.
     */
    int mLaunchSettingSubMenu = 0;

    //shake
    private long lastSensorTime = 0;
    /**
     * Three accelerometer axes of the latest sampled event and of the sample before it;
     * onSensorChanged compares only their sums, so the order of axes does not matter.
     */
    private float currentSensor[] = {0.0f, 0.0f, 0.0f};
    private float lastSensor[] = {0.0f, 0.0f, 0.0f};

    /**
     * True while a connection started by an NFC tag or a shake on the photo view is pending;
     * blocks a second attempt, suppresses the connect-fail dialog, and is cleared by the fail
     * broadcast or by sendDeviceConnectModule.
     */
    boolean isAutoPrinting = false;
    /**
     * Settings-screen counterpart of isAutoPrinting: set when an NFC tag starts a connection
     * there, so that on success device info is requested instead of a sub menu being opened.
     */
    boolean isAutoDeviceInfo = false;

    /**
     * Time of the last back press on the photo view; a second press within BACK_PRESS_TIME_DELAY
     * milliseconds of it exits.
     */
    private long mBackPressedTime = 0;
    private static final int BACK_PRESS_TIME_DELAY = 2000;

    /**
     * Screen id mirrored into PocketPhotoDoc by updateAppPos; saved in onSaveInstanceState,
     * restored in onCreate, and reapplied in onResume and onActivityResult.
     */
    int mAppPos = 0;

    /**
     * File path resolved from the launching intent's "uri" extra; onLoaderUpdate selects the
     * loaded photo with that path once and then clears it.
     */
    String mSendPath = null;

    /**
     * Wall-clock time of the last camera launch, 0 before any; on pre-N devices it limits which
     * newest gallery file may be deleted after capture.
     */
    private long mCameraLaunchTime = 0;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
     * activity is visible.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
            Log.d(LOG_TAG, "appPos: " + appPos + ", appPos.getid: " + appPos.getId());
            // Broadcasts arriving while the shared position is some other screen are dropped
            // before any state changes, including the auto flags.
            if (!appPos.equals(APP_POS.PHOTO_VIEW) && !appPos.equals(APP_POS.SETTING)) {
                return;
            }

            final String action = intent.getAction();
            // A connection finished; any progress dialog is closed before continuing the flow that
            // started the connection.
            if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED".equals(action)) {
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_CONNECTED");

                dismissProgressDialog();

                // Devices with SPP support are queried for device info first, and the connect flow
                // continues in the callback; other devices go straight to sendDeviceConnectModule.
                if (PocketPhotoDoc.getInstance().isSppSupportModel()) {
                    requestDeviceInfo(new IResultListener() {
                        @Override
                        public void onResult(Object... params) {
                            boolean result = (boolean) params[0];
                            if (result) {
                                sendDeviceInfo();
                            }

                            // Runs whether the info request succeeded or not; only sendDeviceInfo
                            // depends on the result.
                            sendDeviceConnectModule(true);
                            update();
                        }
                    });
                } else {
                    sendDeviceConnectModule(true);
                }
            } else if ("com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED".equals(action)) {
                update();
            } else if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED".equals(action)) {
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_DISCONNECTED");
                dismissProgressDialog();
                // Cancels any pending connect in the manager so a later attempt starts fresh after
                // the device drops.
                PocketPhotoManager.getInstance().cancelConnectDevice(PocketPhotoActivity.this);
                update();
            } else if ("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL".equals(action)
                    || "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL".equals(action)) {
                Log.d(LOG_TAG, "CONNECTED_FAIL action: " + action);
                dismissProgressDialog();

                // The "connect a device" dialog appears only for user-started attempts; a failed
                // tag or shake attempt fails quietly.
                if (isAutoPrinting == false && isAutoDeviceInfo == false && (appPos.getId() == Define.VIEW_PHOTO_ID || appPos.getId() == Define.VIEW_SETTING_ID)) {
                    showConnectDeviceDialog();
                }

                // Cleared on every failure so the next tag or shake can start a new attempt.
                isAutoPrinting = false;
                isAutoDeviceInfo = false;
                update();
            } else if ("com.lge.media.lgpocketphoto.print.action.USB_CONNECTED".equals(action)) {

            } else if ("com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED".equals(action)) {

            }
        }
    };

    /**
     * Time of the last accepted shake; onSensorChanged ignores shakes less than 1000 ms after it.
     */
    long mSensorTime = System.currentTimeMillis();

    /**
     * Handles intents re-delivered to this activity, mainly NFC tag reads. On the photo view a tag
     * prints the selected photo, directly if the tag's address matches the connected device,
     * otherwise after connecting; on the settings screen it requests device info the same way.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "onNewIntent");

        super.onNewIntent(intent);

        // While the notice or event dialog is up, tags are ignored so no print or connect flow
        // starts behind the dialog.
        if (PocketPhotoDoc.getInstance().isViewNoticeDialog() || PocketPhotoDoc.getInstance().isViewEventDialog()) {
            return;
        }

        APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
        if (appPos.equals(APP_POS.PHOTO_VIEW)) {
            String str = intent.getStringExtra("callActivity");
            Log.d(LOG_TAG, "str: " + str);

            // An intent whose "callActivity" extra is "print" is not treated as a tag read and
            // returns here.
            if(str != null) {
                if(str.equals("print")){
                    return;
                }
            }

            // readNFC yields the parsed records keyed by name; only the "MAC" record is used, and
            // a missing map or record ends handling.
            HashMap<String, ParsedNdefRecord> pndrMap = mNfcManager.readNFC(intent);
            if (pndrMap == null) return;

            for(ParsedNdefRecord pndr : pndrMap.values()) {
            }

            if (pndrMap.get("MAC") == null)
                return;
            String macAddress = pndrMap.get("MAC").toString();
            Log.d(LOG_TAG, "macAddress: " + macAddress);
            long photoId = PocketPhotoDoc.getInstance().getSelectPhotoId();
            // A selected photo id of 0 means nothing is selected, so there is nothing to print.
            if (photoId == 0) return;
            // A USB connection or an ongoing Bluetooth send takes precedence, so the tag is
            // ignored.
            if (DataParseHelper.getInstance().isUSBConnected()) {
                return;
            }
            if (PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.BLUETOOTH_SENDING))
                return;
            // With Bluetooth off nothing happens; tag handling never turns Bluetooth on.
            if (PocketPhotoManager.getInstance().isBluetoothStateOn()) {
                Log.d(LOG_TAG, "is NFC");
                if (PocketPhotoDoc.getInstance().getConnectDeviceItem() != null) {
                    String connectAddress = PocketPhotoDoc.getInstance().getConnectDeviceItem().getAddress();
                    // Addresses are compared upper-cased, so a tag holding lower-case hex matches
                    // a stored upper-case address and printing starts without reconnecting.
                    if (connectAddress.toUpperCase().equals(macAddress.toUpperCase())) {
                        launchPrintActivity(photoId, true);
                        return;
                    }
                }

                // Only one automatic connect runs at a time; the flag stays set until a fail
                // broadcast or sendDeviceConnectModule clears it.
                if (!isAutoPrinting) {
                    isAutoPrinting = true;
                    checkConnectDevice(macAddress);
                }
            }
        } else if (appPos.equals(APP_POS.SETTING)) {
            if (DataParseHelper.getInstance().isUSBConnected()) {
                return;
            }
            if (PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.BLUETOOTH_SEARCHING))
                return;

            HashMap<String, ParsedNdefRecord> pndrMap = mNfcManager.readNFC(intent);
            if (pndrMap == null) return;

            for(ParsedNdefRecord pndr : pndrMap.values()) {
            }

            if (pndrMap.get("MAC") == null)
                return;
            String macAddress = pndrMap.get("MAC").toString();
            Log.d(LOG_TAG, "nfc address: " + macAddress);
            if (PocketPhotoManager.getInstance().isBluetoothStateOn()) {
                Log.d(LOG_TAG, "is NFC");
                if (PocketPhotoDoc.getInstance().getConnectDeviceItem() != null) {
                    String connectAddress = PocketPhotoDoc.getInstance().getConnectDeviceItem().getAddress();
                    if (connectAddress.toUpperCase().equals(macAddress.toUpperCase())) {
                        // The tag names the already connected device, so only fresh device info is
                        // needed.
                        requestDeviceInfo();
                        return;
                    }
                }

                // As on the photo view, the flag blocks overlapping attempts and tells
                // sendDeviceConnectModule to request device info after connecting.
                if (!isAutoDeviceInfo) {
                    isAutoDeviceInfo = true;
                    checkConnectDevice(macAddress);
                }
            }
        }
    }

    /**
     * Called when the photo loader finishes; if the activity was opened with a shared image, the
     * loaded photo with the same path becomes the selection before the screen is redrawn.
     */
    @Override
    protected void onLoaderUpdate() {
        Log.d(LOG_TAG, "onLoaderUpdate");
        Log.d(LOG_TAG, LOG_TAG + " onLoaderUpdate mSendPath: " + mSendPath);
        if(mSendPath != null){
            ArrayList<PhotoItem> currentPhotoItems = PocketPhotoDoc.getInstance().getCurrentPhotoItems();
            String currentPath;
            PhotoItem item;
            for(int i=0; i<currentPhotoItems.size(); i++){
                item = currentPhotoItems.get(i);
                currentPath = item.getPath();
                Log.d(LOG_TAG, LOG_TAG + " onLoaderUpdate path: " + currentPath);
                // Exact string match; the first hit wins, and if nothing matches the previous
                // selection stays. mSendPath is cleared either way, so the lookup happens once.
                if(mSendPath.equals(currentPath)){
                    PocketPhotoDoc.getInstance().setSelectPhotoId(item.getId());
                    break;
                }
            }
            mSendPath = null;
        }
        update();
    }

    /**
     * Forwards loading progress only when the photo-view fragment is the one showing; on the
     * settings screen the percentage is dropped.
     */
    public void onLoaderPercent(int percent) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if (currentFragment != null && currentFragment instanceof PhotoViewFragment) {
            PhotoViewFragment photoViewFragment = (PhotoViewFragment) currentFragment;
            photoViewFragment.updateLoadPercent(percent);
        }
    }

    /**
     * Builds the views, restores the screen position, creates fragments, queues the full photo
     * load, and then either shows the event dialog or requests device info for auto-save.
     * findViewById must come before initialize(), which sets listeners on these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");

        setContentView(R.layout.activity_pocketphoto_main);
        setTitle(R.string.desc_photo_view_title);
        // Toolbar menu ids map to home, gallery, share of the selected photo, and the manual
        // auto-save dialog.
        setSupportActionBar((ViewGroup) findViewById(R.id.toolBarLayer), new PocketPhotoToolBar.onToolBarMenuSelected() {
            @Override
            public void onSelect(int resId) {
                switch (resId) {
                    case R.id.id_home:
                        replaceFragment(Define.VIEW_PHOTO_ID);
                        break;
                    case R.id.id_menu_0:
                        Log.d(LOG_TAG, "Click Gallery");
                        launchGalleryActivity();
                        break;
                    case R.id.id_menu_1:
                        Log.d(LOG_TAG, "Click Share");
                        launchShareList(PocketPhotoDoc.getInstance().getSelectPhotoId());
                        break;
                    case R.id.id_menu_2:
                        Log.d(LOG_TAG, "Click Auto Save");
                        // The auto-save dialog needs current device info, so it opens only after a
                        // successful info request.
                        requestDeviceInfo(new IResultListener() {
                            @Override
                            public void onResult(Object... params) {
                                boolean result = (boolean) params[0];
                                if (result) {
                                    showManualAutoSaveDialog();
                                }
                            }
                        });
                        break;
                }
            }
        });
        setStatusBarColor(this, Utils.getColor(R.color.theme_light_color));

        mQuickPrint = (Button) findViewById(R.id.id_quick_print);
        mMoveMain = findViewById(R.id.id_move_main);
        // Accessibility descriptions combine a shared format string with each destination's name.
        mMoveMain.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                Utils.getString(R.string.photo_view)));

        mMoveEdit = findViewById(R.id.id_move_edit);
        mMoveEdit.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                Utils.getString(R.string.edit)));

        mMoveCamera = findViewById(R.id.id_move_camera);
        mMoveCamera.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                Utils.getString(R.string.camera)));

        mMoveSetting = findViewById(R.id.id_move_setting);
        mMoveSetting.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                Utils.getString(R.string.setting)));

        // After recreation the saved screen id is reused; a fresh start opens the photo view.
        if (savedInstanceState != null) {
            mAppPos = savedInstanceState.getInt("main_activity_pos");
        } else {
            mAppPos = Define.VIEW_PHOTO_ID;
        }
        Log.d(LOG_TAG, "PocketPhotoActivity mAppPos: " + mAppPos);
        // Publishes the position before initialize(), whose setDefaultFragment chooses the
        // fragment from mAppPos and publishes it again.
        updateAppPos(this, mAppPos);


        initialize();

        // The extra is resolved to a file path and then removed from the intent, so later reads of
        // getIntent() no longer see it.
        String sendUri = getIntent().getStringExtra("uri");
        Log.d(LOG_TAG, LOG_TAG + " sendUri: " + sendUri);
        if(sendUri != null){
            mSendPath = Utils.getPathFromURI(this, Uri.parse(sendUri));
            getIntent().removeExtra("uri");
        }
        Log.d(LOG_TAG, LOG_TAG + " mSendUri: " + mSendPath);

        Log.d(LOG_TAG, LOG_TAG + " onLoadStart Start Time: " + PocketPhotoDoc.getInstance().checkLoadStartDelay());

        // The load is queued, not run: onResumeFragments starts it on a worker thread once storage
        // permission exists, and the inner runOnUiThread brings onLoaderStart back to the main
        // thread.
        mRunnableQueue.add(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LOG_TAG, LOG_TAG + " onLoadStart mRunnableQueue runOnUiThread Time: " + PocketPhotoDoc.getInstance().checkLoadStartDelay());
                        onLoaderStart(PocketPhotoActivity.this, DataLoaderManager.LOADER_ALL_PHOTO_DATA, null);
                    }
                });
            }
        });

        // When the event dialog is shown, the start-up device-info request is skipped; that
        // dialog's button handlers issue their own requests.
        if (showEventDialog(this) == true) {
            return;
        }

        // With auto-save on, a captured image is downloaded only when the device reports one and
        // its OPP file size differs from the file last saved, as judged by isCheckSameFile.
        requestDeviceInfo(new IResultListener() {
            @Override
            public void onResult(Object... params) {
                boolean result = (boolean) params[0];
                if (result) {
                    sendDeviceInfo();

                    DeviceModel device = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                    if (device != null) {
                        if (PocketPhotoDoc.getInstance().getPreferencesIsAutoSaveMode()) {
                            if (device.isCaptureImage()
                                    && PocketPhotoDoc.getInstance().isCheckSameFile(device.getOppFileSize()) == false) {
                                requestImage();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores mAppPos under the key that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("main_activity_pos", mAppPos);
    }

    /**
     * Binds the service, registers the broadcast receiver and enables the shake sensor; onStop
     * undoes the last two, and the service is unbound only in onDestroy.
     */
    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();

        doBindService();
        registerReceiver();
        sensorEnabled(this);
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
        sensorDisabled(this);
        unregisterReceiver();
        // Frees Glide's in-memory image cache while the activity is not visible.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause");
        super.onPause();
        // A progress dialog left open would outlive the visible activity, so it is closed on every
        // pause.
        dismissProgressDialog();
    }

    /**
     * Until the photo-view first-run preference is set, the coach-mark screen is launched instead;
     * afterwards the position is reapplied, the notice dialog is shown or rebuilt, and a photo
     * reload is queued. update() runs on both paths.
     */
    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();
        boolean isFirstRun = PocketPhotoDoc.getInstance().getPreferencesPhotoViewFirstRun();
        Log.d(LOG_TAG, "onResume:getPreferencesPhotoViewFirstRun:" + isFirstRun);
        if (!isFirstRun) {
            launchCoachMarkActivity(Define.VIEW_COACH_MARK_PHOTO_ID);
        } else {
            updateAppPos(this, mAppPos);

            Log.d(LOG_TAG, "onResume:PocketPhotoDoc.getInstance().isActivityNoticeView():" + PocketPhotoDoc.getInstance().isActivityNoticeView());

            // The first resume that reaches this point shows the notice; later resumes rebuild an
            // open notice through refreshNoticeDialog.
            if (!PocketPhotoDoc.getInstance().isActivityNoticeView()) {
                showNoticeDialog(true);
            } else {
                refreshNoticeDialog();
            }

            APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
            // A reload is added only when the queue is empty, so the load queued in onCreate is
            // not doubled on the first resume.
            if (mRunnableQueue.size() == 0) {
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoaderStart(PocketPhotoActivity.this, DataLoaderManager.LOADER_ALL_PHOTO_DATA, null);
                            }
                        });
                    }
                });
            }

            // On the settings screen the connected device is read from the document; the result is
            // not used here.
            if (appPos.getId() == Define.VIEW_SETTING_ID) {
                PocketPhotoDoc.getInstance().getConnectDeviceItem();
            }
        }

        update();
    }

    /**
     * Drains mRunnableQueue once external storage permission is granted, starting each runnable on
     * its own thread and then clearing the queue. Without permission the queue is kept and a
     * permission check is started, so queued loads and results run on a later resume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (isEnabledExStoragePermission() == true) {
            for (Runnable runnable : mRunnableQueue) {
                new Thread(runnable).start();
            }
            mRunnableQueue.clear();
        } else {
            checkExStoragePermission();
        }
    }

    /**
     * Unbinds the service, lets the current fragment release its resources through finalize(),
     * deletes the license file through cleanGarbageFile, and ends with perfectFinish.
     */
    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();

        doUnbindService();

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if (currentFragment != null) {
            BaseFragment fragment = (BaseFragment) currentFragment;
            fragment.finalize();
        }

        Utils.cleanGarbageFile(Utils.getPocketPhotoLicenseFile());
        perfectFinish();
    }

    /**
     * While an OPP receive is running, back does nothing. Off the photo view it returns to the
     * photo view; on it, two presses within 2000 ms exit. Example: a press at 10000 ms and another
     * at 11500 ms gives 12000 > 11500, so the app exits; a second press at 12500 ms only shows the
     * toast and restarts the window.
     */
    @Override
    public void onBackPressed() {
        BluetoothOppService service = PocketPhotoManager.getInstance().getOppServerService();
        if (service != null) {
            if (service.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
                return;
            }
        }

        APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
        if (appPos.getId() != Define.VIEW_PHOTO_ID) {
            replaceFragment(Define.VIEW_PHOTO_ID);
        } else {
            if (mBackPressedTime + BACK_PRESS_TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed();
                perfectFinish();
            } else {
                DialogUtils.showToast(R.string.toast_msg_back_press_again);
            }
            // Updated on every photo-view press, so each toast opens a new 2000 ms window.
            mBackPressedTime = System.currentTimeMillis();
        }
    }

    /**
     * Loads the photo record for a just-saved image and wraps its bucket and photo ids in an
     * Intent with the gallery result's keys, so camera and edit results go through the same
     * updateReplaceFragment path as a gallery pick. A null loader result leaves the screen
     * unchanged.
     */
    private void refreshLastData(int requestCode, String sendUri) {
        Log.d(LOG_TAG, "refreshLastData uri: " + sendUri);
        Bundle extras = new Bundle();
        extras.putString("msg_last_photo_uri", sendUri);
        Log.d(LOG_TAG, "refreshLastData uri: " + sendUri);
        onLoaderStart(PocketPhotoActivity.this, DataLoaderManager.LOADER_LAST_PHOTO_DATA, extras, new DataLoaderManager.onLoaderListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadComplete(Object object) {
                if (object != null) {
                    PhotoItem item = (PhotoItem) object;
                    Log.d(LOG_TAG, "onActivityResult onLoadComplite item: " + item);
                    Intent data = new Intent();
                    data.putExtra("result_bucket_id", item.getBucketId());
                    data.putExtra("result_photoitem_id", item.getId());
                    updateReplaceFragment(requestCode, data);
                }
            }

            @Override
            public void onLoading(int max, int progress) {
            }
        });
    }

    /**
     * Reapplies this activity's screen position before dispatching on the request code. Gallery,
     * camera, device-connect and edit results are queued on mRunnableQueue rather than handled
     * here, so they run when onResumeFragments drains it after the storage permission check; the
     * remaining codes are handled at once.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(LOG_TAG, "onActivityResult");

        updateAppPos(this, mAppPos);

        if (requestCode == Define.REQUEST_CODE_GALLERY) {
            if (resultCode == RESULT_OK) {
                Log.d(LOG_TAG, "onActivityResult REQUEST_CODE_GALLERY");
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateReplaceFragment(requestCode, data);
                            }
                        });
                    }
                });
            }
        } else if (requestCode == Define.REQUEST_CODE_PICK_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                Log.d(LOG_TAG, "onActivityResult REQUEST_CODE_PICK_FROM_CAMERA");
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The temporary capture path is read and cleared in the document,
                                // so a later result cannot reuse it.
                                String sendUri = PocketPhotoDoc.getInstance().getCaptureTempPath();
                                PocketPhotoDoc.getInstance().setCaptureTempPath(null);
                                // Before Android N the camera may also store its own copy; the
                                // newest MediaStore image is compared with the temporary path and
                                // deleted only if it differs and was modified at or after the
                                // launch. Example: launch at 1,000,000 ms and file modified at
                                // 1,000,500 ms means it is deleted; an older file is kept.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    String last_path = getLastPhotoPath();
                                    Log.d(LOG_TAG, "REQUEST_CODE_PICK_FROM_CAMERA last_path: " + last_path);
                                    galleryRefresh(last_path);
                                    if (!sendUri.equals(last_path)) {
                                        File file = new File(last_path);
                                        if (file.exists() && mCameraLaunchTime > 0
                                                && file.lastModified() >= mCameraLaunchTime) {
                                            file.delete();
                                        }
                                    }
                                }

                                // The media scan of the saved file runs before the last-photo
                                // lookup in refreshLastData.
                                galleryRefresh(sendUri);
                                refreshLastData(requestCode, sendUri);
                            }
                        });
                    }
                });
            }
        } else if (requestCode == Define.REQUEST_CODE_DEVICE_CONNECT) {
            if (resultCode == RESULT_OK) {
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The device-picker result carries the chosen address, which goes
                                // through the same connect check as quick print.
                                String address = data.getStringExtra("result_select_mac_address");
                                checkConnect(address);
                            }
                        });
                    }
                });
            }
        } else if (requestCode == Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG) {
            // Returning from location settings continues to device connection only on API levels
            // above 28, and only if the GPS provider is now on.
            int androidVersion = android.os.Build.VERSION.SDK_INT;
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (androidVersion > 28) {
                if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    launchDeviceConnectActivity();
                }
            }
        } else if (requestCode == Define.REQUEST_CODE_EDIT) {
            // The edit screen returns the saved image's uri in the "value" extra, which is scanned
            // and then selected through refreshLastData.
            if (resultCode == RESULT_OK) {
                DialogUtils.showToast(R.string.toast_msg_edit_saved_success);
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(LOG_TAG, "REQUEST_CODE_EDIT data: " + (data == null ? "null" : data));
                                String sendUri = data.getStringExtra("value");
                                Log.d(LOG_TAG, "REQUEST_CODE_EDIT uri: " + sendUri);

                                galleryRefresh(sendUri);
                                refreshLastData(requestCode, sendUri);
                            }
                        });
                    }
                });
            }
        } else if (requestCode == Define.REQUEST_CODE_PRINT) {
        } else if (requestCode == Define.REQUEST_CODE_SETTING_SUB_MENU) {
            // A settings sub-menu activity that finished with RESULT_OK sends the user back to the
            // photo view.
            if(resultCode == RESULT_OK) {
                replaceFragment(Define.VIEW_PHOTO_ID);
            }
        } else if(requestCode == Define.REQUEST_CODE_PERMISSION){
            // RESULT_OK from the permission screen means the camera can be opened now.
            if(resultCode == RESULT_OK) {
                sendCameraModule();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets both auto flags, obtains the accelerometer, creates and attaches the fragments and
     * sets the click listeners. It must run after the bottom-bar views have been found, since it
     * calls their setOnClickListener.
     */
    @Override
    protected void initialize() {
        isAutoPrinting = false;
        isAutoDeviceInfo = false;

        // Get an instance of the SensorManager
        mSensor = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Get an instance of the Accelerometer Sensor
        mSensorTypeAccel = mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mPhotoViewFragment = new PhotoViewFragment();
        mSettingFragment = new SettingFragment();
        setDefaultFragment();

        mQuickPrint.setOnClickListener(this);
        mMoveMain.setOnClickListener(this);
        mMoveEdit.setOnClickListener(this);
        mMoveCamera.setOnClickListener(this);
        mMoveSetting.setOnClickListener(this);
    }

    /**
     * Central refresh called after broadcasts, loads, results and fragment loads: rebuilds the top
     * and bottom menus, lets the current fragment redraw, then tells the document to notify its
     * connect-device listeners.
     */
    @Override
    protected void update() {
        Log.d(LOG_TAG, "update");
        updateTopMenu();
        updateBottomMenu();

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if (currentFragment != null) {
            BaseFragment fragment = (BaseFragment) currentFragment;
            fragment.update();
        }

        PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
    }

    /**
     * After a fragment loads, the screen is refreshed; on settings with a connected device, device
     * info is requested as well.
     */
    @Override
    public void onFragmentLoad() {
        update();
        if (PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_SETTING_ID) {
            if ((PocketPhotoDoc.getInstance().getConnectDeviceItem() != null)) {
                requestDeviceInfo();
            }
        }
    }

    /**
     * Does nothing if the requested screen is already shown; unknown ids fall back to the photo
     * view. commitAllowingStateLoss lets this run from broadcasts and results that can arrive
     * after the state has been saved, at the cost of the transaction possibly not being kept.
     */
    @Override
    public void replaceFragment(int pos, Object... objects) {
        if (PocketPhotoDoc.getInstance().getAppPos().getId() == pos) return;
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        switch (pos) {
            case Define.VIEW_PHOTO_ID:
                tx.replace(R.id.id_main_view, mPhotoViewFragment);
                updateAppPos(this, Define.VIEW_PHOTO_ID);
                mAppPos = Define.VIEW_PHOTO_ID;
                break;
            case Define.VIEW_SETTING_ID:
                tx.replace(R.id.id_main_view, mSettingFragment);
                updateAppPos(this, Define.VIEW_SETTING_ID);
                mAppPos = Define.VIEW_SETTING_ID;
                break;
            default:
                tx.replace(R.id.id_main_view, mPhotoViewFragment);
                updateAppPos(this, Define.VIEW_PHOTO_ID);
                mAppPos = Define.VIEW_PHOTO_ID;
                break;
        }
        tx.commitAllowingStateLoss();
    }

    /**
     * Quick print with Bluetooth off asks to enable it; otherwise it connects to, or prints on,
     * the saved device address. The edit button opens the editor on the selected photo, and the
     * camera button checks permission first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_quick_print:
                if (!isBluetoothStateOn()) {
                    showBluetoothEnabledDialog();
                    return;
                }
                String address = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
                checkConnect(address);
                break;
            case R.id.id_move_main:
                replaceFragment(Define.VIEW_PHOTO_ID);
                break;
            case R.id.id_move_edit:
                launchEditActivity(PocketPhotoDoc.getInstance().getSelectPhotoId());
                break;
            case R.id.id_move_camera:
                checkCameraPermission();
                break;
            case R.id.id_move_setting:
                replaceFragment(Define.VIEW_SETTING_ID);
                break;
        }
    }

    /**
     * Only the connected, disconnected and two connect-fail actions are added to the filter.
     */
    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL");
        registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * With the camera permission the camera opens at once; otherwise the permission screen opens,
     * and a RESULT_OK under REQUEST_CODE_PERMISSION in onActivityResult opens the camera.
     */
    private void checkCameraPermission() {
        if(checkPermission(Manifest.permission.CAMERA) == true){
            sendCameraModule();
        } else {
            launchPermissionActivity(PermissionSetActivity.TYPE_CAMERA);
        }
    }

    /**
     * Records the launch time in this activity and in the document, and stores the intent's
     * "value" extra as the temporary capture path, which the camera result handler reads back.
     */
    private void sendCameraModule(){
        Intent intent = CameraUtil.getCameraIntent(getApplicationContext());
        if (intent == null) {
            Toast.makeText(getApplicationContext(), "camera module load failed", Toast.LENGTH_SHORT).show();
            return;
        }
        mCameraLaunchTime = System.currentTimeMillis();
        PocketPhotoDoc.getInstance().setRunCameraModuleTime(mCameraLaunchTime);
        PocketPhotoDoc.getInstance().setCaptureTempPath((String) intent.getExtras().get("value"));
        startActivityForResult(intent, Define.REQUEST_CODE_PICK_FROM_CAMERA);
    }

    /**
     * Without a connected device the connect flow is started for the address; with one, the flow
     * continues at once with isConnected false.
     */
    private void checkConnect(String address) {
        if (PocketPhotoDoc.getInstance().getConnectDeviceItem() == null) {
            checkConnectDevice(address);
        } else {
            sendDeviceConnectModule(false);
        }
    }

    /**
     * Continues a print or settings flow once a device is available; isConnected is true when
     * called from the connected broadcast. On the photo view SPP devices receive both the auto
     * flag and isConnected, while other devices always get true, and isAutoPrinting is cleared
     * either way.
     */
    private void sendDeviceConnectModule(boolean isConnected) {
        Log.d(LOG_TAG, "sendDeviceConnectModule: " + isConnected);
        if (PocketPhotoDoc.getInstance().getAppPos().equals(PocketPhotoDoc.APP_POS.PHOTO_VIEW)) {
            if (PocketPhotoDoc.getInstance().isSppSupportModel()) {
                Log.d(LOG_TAG, "sendDeviceConnectModule isSppSupportModel");
                launchPrintActivity(PocketPhotoDoc.getInstance().getSelectPhotoId(), isAutoPrinting, isConnected);
            } else {
                launchPrintActivity(PocketPhotoDoc.getInstance().getSelectPhotoId(), true);
            }

            isAutoPrinting = false;

        } else if (PocketPhotoDoc.getInstance().getAppPos().equals(PocketPhotoDoc.APP_POS.SETTING)) {
            // A tag-started connection on settings refreshes device info; otherwise a pending sub
            // menu, if any, is opened and its id reset.
            if (isAutoDeviceInfo) {
                requestDeviceInfo();
            } else {
                if (mLaunchSettingSubMenu > 0) {
                    launchSettingSubMenuActivity(mLaunchSettingSubMenu);
                    mLaunchSettingSubMenu = 0;
                }
            }

            isAutoDeviceInfo = false;
        }
    }

    /**
     * Public entry point that opens a settings sub menu directly by id.
     */
    public void sendSettingSubMenu(int id) {
        launchSettingSubMenuActivity(id);
    }

    /**
     * Picks the menu state for the current screen; invalidateOptionsMenu makes the system rebuild
     * the options menu, and setSupportAction then refreshes the action bar.
     */
    private void updateTopMenu() {
        APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
        if (appPos.equals(APP_POS.PHOTO_VIEW)) {
            mOptionMenuState = DEFAULT_MENU;
        } else if (appPos.equals(APP_POS.SETTING)) {
            mOptionMenuState = SETTING_MENU;
        }
        invalidateOptionsMenu();
        setSupportAction();
    }

    /**
     * With zero photos on the photo view, quick print, edit and the share menu item (id_menu_1)
     * are disabled. With photos, quick print stays disabled only while an OPP receive is running.
     * On settings quick print is INVISIBLE, keeping its layout space, and edit still depends on
     * the photo count.
     */
    private void updateBottomMenu() {
        APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
        int photoCount = PocketPhotoDoc.getInstance().getCurrentPhotoItems().size();
        if (appPos.equals(APP_POS.PHOTO_VIEW)) {
            if (photoCount == 0) {
                mQuickPrint.setVisibility(View.VISIBLE);
                mQuickPrint.setEnabled(false);
                mMoveEdit.setEnabled(false);
                setMenuEnabled(R.id.id_menu_1, false);
            } else {
                mQuickPrint.setVisibility(View.VISIBLE);

                BluetoothOppService service = PocketPhotoManager.getInstance().getOppServerService();
                if (service != null) {
                    if (service.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
                        mQuickPrint.setEnabled(false);
                    } else {
                        mQuickPrint.setEnabled(true);
                    }
                } else {
                    mQuickPrint.setEnabled(true);
                }

                mMoveEdit.setEnabled(true);
                setMenuEnabled(R.id.id_menu_1, true);
            }
            mMoveMain.setSelected(true);
            mMoveCamera.setEnabled(true);
            mMoveCamera.setSelected(false);
            mMoveSetting.setEnabled(true);
            mMoveSetting.setSelected(false);

        } else if (appPos.equals(APP_POS.SETTING)) {
            mQuickPrint.setVisibility(View.INVISIBLE);
            if (photoCount == 0) {
                mMoveEdit.setEnabled(false);
            } else {
                mMoveEdit.setEnabled(true);
            }
            mMoveMain.setEnabled(true);
            mMoveMain.setSelected(false);
            mMoveCamera.setEnabled(true);
            mMoveCamera.setSelected(false);
            mMoveSetting.setSelected(true);
        }
    }

    /**
     * Applies a result Intent to whichever fragment is showing. Missing extras read as 0. The
     * photo view takes gallery, camera and edit results and updates the document's selection; the
     * settings screen takes only camera results, which it hands to the photo fragment through
     * saveResultData before switching to it.
     */
    private void updateReplaceFragment(int requestCode, Intent data) {
        Log.d(LOG_TAG, "updateReplaceFragment");
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if (currentFragment == null) return;

        if (currentFragment instanceof PhotoViewFragment) {
            Log.d(LOG_TAG, "currentFragment PhotoViewFragment");
            if (requestCode == Define.REQUEST_CODE_GALLERY || requestCode == Define.REQUEST_CODE_PICK_FROM_CAMERA || requestCode == Define.REQUEST_CODE_EDIT) {
                long bucketId = data.getLongExtra("result_bucket_id", 0);
                long selectPhotoId = data.getLongExtra("result_photoitem_id", 0);
                PocketPhotoDoc.getInstance().savePreferencesSelectBucketId(bucketId);
                PocketPhotoDoc.getInstance().setSelectPhotoId(selectPhotoId);

                Bundle extras = new Bundle();
                extras.putInt("update_code", requestCode);
                extras.putLong("result_bucket_id", bucketId);
                extras.putLong("result_photoitem_id", selectPhotoId);
                BaseFragment fragment = (BaseFragment) currentFragment;
                fragment.requestResultUpdate(extras);
            }
        } else if (currentFragment instanceof SettingFragment) {
            Log.d(LOG_TAG, "currentFragment SettingFragment");
            // Only the bucket id is saved to the document here; the photo id reaches the photo
            // fragment through the bundle.
            if (requestCode == Define.REQUEST_CODE_PICK_FROM_CAMERA) {
                long bucketId = data.getLongExtra("result_bucket_id", 0);
                long selectPhotoId = data.getLongExtra("result_photoitem_id", 0);
                PocketPhotoDoc.getInstance().savePreferencesSelectBucketId(bucketId);

                Bundle extras = new Bundle();
                extras.putInt("update_code", requestCode);
                extras.putLong("result_bucket_id", bucketId);
                extras.putLong("result_photoitem_id", selectPhotoId);
                mPhotoViewFragment.saveResultData(extras);
                replaceFragment(Define.VIEW_PHOTO_ID);
            }
        }
        update();
    }

    /**
     * Attaches the fragment matching mAppPos with a plain commit and publishes the position. It
     * runs from onCreate, before any state has been saved.
     */
    private void setDefaultFragment() {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if (mAppPos == Define.VIEW_SETTING_ID) {
            tx.replace(R.id.id_main_view, mSettingFragment);
        } else {
            tx.replace(R.id.id_main_view, mPhotoViewFragment);
        }
        tx.commit();

        if (mAppPos == Define.VIEW_SETTING_ID) {
            updateAppPos(this, Define.VIEW_SETTING_ID);
        } else {
            updateAppPos(this, Define.VIEW_PHOTO_ID);
        }
    }

    /**
     * Requests Bluetooth on; when the adapter reaches STATE_ON the connect flow starts for the
     * saved address, and any other reported state shows a failure toast.
     */
    private void enabledBluetooth() {
        enabledBluetooth(new IBluetoothStateListener() {
            @Override
            public void onBluetoothState(int state) {
                if (state == BluetoothAdapter.STATE_ON) {
                    PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                    String macAddress = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
                    checkConnect(macAddress);
                } else {
                    DialogUtils.showToast(R.string.toast_msg_bluetooth_enabled_fail);
                }
            }
        });
    }

    /**
     * Notice 알림창 표시
     */
    public void showNoticeDialog(boolean canCheckbox) {
        // The notice appears only when the version in resources is greater than the stored one.
        // Example: resource "3" and stored 2 gives 3 > 2, so it shows; the stored value changes
        // only when the notice's negative button saves the current version. A non-numeric version
        // makes Integer.valueOf throw, and the catch below absorbs it.
        try {

            int noticeVersion = PocketPhotoDoc.getInstance().getPreferencesNoticeVersion();
            String appNoticeVersion = Utils.getString(R.string.notice_version);
            Log.d(LOG_TAG, "onResume:PocketPhotoDoc.getInstance().noticeVersion:" + noticeVersion);
            Log.d(LOG_TAG, "onResume:PocketPhotoDoc.getInstance().appNoticeVersion:" + appNoticeVersion);
            if (Integer.valueOf(appNoticeVersion) > noticeVersion) {
                String msg = Utils.getString(R.string.dialog_notice_msg);

                Log.d(LOG_TAG, "showNoticeDialog notice_msg: " + msg);
                if (msg != null && msg.isEmpty() == false) {
                    // At most one notice fragment is tracked in the document, so an already open
                    // notice is not stacked.
                    if (PocketPhotoDoc.getInstance().getNoticeDialogFragment() == null) {

                        DialogFragment dialog = DialogUtils.showHtmlMsgTwoButtonDialog(this,
                                getSupportFragmentManager(),
                                Utils.getString(R.string.dialog_notice_title),
                                0,
                                msg,
                                Utils.getString(R.string.dialog_notice_not_show),
                                Utils.getString(R.string.ok),
                                false,
                                Define.REQUEST_CODE_NOTICE_DIALOG);
                        PocketPhotoDoc.getInstance().setNoticeDialogFragment(dialog);

                        // Both flags are set: isViewNoticeDialog blocks NFC and shake handling
                        // while the notice is up, and the activity flag makes onResume refresh
                        // instead of reshowing.
                        PocketPhotoDoc.getInstance().setViewNoticeDialog(true);
                        PocketPhotoDoc.getInstance().setActivityNoticeView(true);
                    }
                } else {
                    PocketPhotoDoc.getInstance().setViewNoticeDialog(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a tracked notice and shows it again under this activity's fragment manager;
     * without a tracked notice nothing happens.
     */
    public void refreshNoticeDialog(){
        Log.d(LOG_TAG, "refreshNoticeDialog Call");
        if (PocketPhotoDoc.getInstance().getNoticeDialogFragment() != null) {
            PocketPhotoDoc.getInstance().getNoticeDialogFragment().dismiss();
            PocketPhotoDoc.getInstance().setNoticeDialogFragment(null);

            showNoticeDialog(false);
        }
    }

    /**
     * Does nothing until the image loader is READY. Devices that act as OPP clients get a save
     * dialog if they hold a captured image, or a nothing-to-save dialog if not; other devices get
     * a one-button dialog with the firmware-update message.
     */
    private void showManualAutoSaveDialog(){
        boolean isReady = PocketPhotoDoc.getInstance().isLoaderState(PocketPhotoImageLoader.Status.READY);
        Log.d(LOG_TAG, "launchShareList isReady: " + isReady);
        if (isReady == false) {
            return;
        }

        DeviceModel device = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if(device.isOppClientModel()) {
            if(device.isCaptureImage()) {
                DialogUtils.showTwoBtnSimpleDialog(this,
                        getSupportFragmentManager(),
                        Utils.getString(R.string.dialog_photo_save_title),
                        Utils.getString(R.string.dialog_photo_save_request_msg),
                        Utils.getString(R.string.close),
                        Utils.getString(R.string.save),
                        Define.REQUEST_CODE_MENUAL_SAVE_DOWNLOAD_DIALOG);
            } else {
                DialogUtils.showOneBtnSimpleDialog(this,
                        getSupportFragmentManager(),
                        Utils.getString(R.string.dialog_photo_save_title),
                        Utils.getString(R.string.dialog_photo_save_null_msg),
                        Utils.getString(R.string.close),
                        Define.REQUEST_CODE_MENUAL_SAVE_NOT_DOWNLOAD_DIALOG);
            }
        } else {
            DialogUtils.showHtmlMsgOneButtonDialog(this,
                    getSupportFragmentManager(),
                    Utils.getString(R.string.dialog_photo_save_title),
                    0,
                    Utils.getString(R.string.dialog_photo_save_update_msg),
                    Utils.getString(R.string.ok),
                    false,
                    Define.REQUEST_CODE_MENUAL_SAVE_NOT_FW_DIALOG);
        }
    }

    /**
     * Queries external MediaStore images with no sort order and takes column 0 of the last row as
     * the newest path. If there are no rows or the query fails, the initial value is returned
     * unchanged.
     */
    public String getLastPhotoPath() {

        Cursor cursor = null;
        Uri allImagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
        String path = "'";

        try {
            cursor = getContentResolver().query(allImagesuri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToLast() == true) {
                    path = cursor.getString(0);
                    cursor.close();
                    Log.i("카메라최신사진경로", "cameraPath:" + path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Negative on the connect dialog drops a pending sub menu. On the notice, whose negative
     * button is labeled "not show", the current version is saved so this notice stays hidden. On
     * the event dialog, device info is refreshed and OPP-client devices open the auto-save
     * settings sub menu, while others get the firmware-update dialog.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG) {
            Log.d(LOG_TAG, "Negative REQUEST_CODE_DEVICE_CONNECT_DIALOG");
            if (mLaunchSettingSubMenu > 0) {
                mLaunchSettingSubMenu = 0;
            }
        } else if (requestCode == Define.REQUEST_CODE_NOTICE_DIALOG) {
            Log.d(LOG_TAG, "Negative REQUEST_CODE_NOTICE_DIALOG");
            PocketPhotoDoc.getInstance().setViewNoticeDialog(false);
            PocketPhotoDoc.getInstance().setNoticeDialogFragment(null);

            PocketPhotoDoc.getInstance().savePreferencesNoticeVersion(Integer.valueOf(Utils.getString(R.string.notice_version)));
        } else if(requestCode == Define.REQUEST_CODE_EVENT_OK_DIALOG) {
            Log.d(LOG_TAG, "Negative REQUEST_CODE_EVENT_OK_DIALOG");
            requestDeviceInfo(new IResultListener() {
                @Override
                public void onResult(Object... params) {
                    boolean result = (boolean) params[0];
                    if (result) {
                        DeviceModel device = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if (device != null) {
                            if (device.isOppClientModel()) {
                                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                PocketPhotoDoc.getInstance().setEventDialogFragment(null);

                                PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true); // new feature icon hide

                                launchSettingSubMenuActivity(Define.VIEW_AUTO_SAVE_MODE_ID);
                            } else {
                                showFWUpdateDialog();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Neutral on the event dialog turns auto-save off for OPP-client devices and marks the new
     * feature as seen; other devices get the firmware-update dialog.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {
        if(requestCode == Define.REQUEST_CODE_EVENT_OK_DIALOG) {
            Log.d(LOG_TAG, "Neutral REQUEST_CODE_EVENT_OK_DIALOG");

            requestDeviceInfo(new IResultListener() {
                @Override
                public void onResult(Object... params) {
                    boolean result = (boolean) params[0];
                    if (result) {
                        DeviceModel device = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if (device != null) {
                            if (device.isOppClientModel()) {
                                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                PocketPhotoDoc.getInstance().setEventDialogFragment(null);

                                PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(false);
                                PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);
                            } else {
                                showFWUpdateDialog();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Positive on the connect dialog first checks location on API levels above 28: with GPS off a
     * location popup appears, whose positive button opens location settings, and the return is
     * handled in onActivityResult. The other codes enable Bluetooth, close the notice or event
     * dialog, start an image download, or turn auto-save on.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG) {
            Log.d(LOG_TAG, "Positive REQUEST_CODE_DEVICE_CONNECT_DIALOG");
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            int androidVersion = android.os.Build.VERSION.SDK_INT;
            if (androidVersion > 28 && lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationEnablePopup();
            } else {
                launchDeviceConnectActivity();
            }
        } else if (requestCode == Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG) {
            enabledBluetooth();
        } else if (requestCode == Define.REQUEST_CODE_NOTICE_DIALOG) {
            Log.d(LOG_TAG, "Positive REQUEST_CODE_NOTICE_DIALOG");
            PocketPhotoDoc.getInstance().setViewNoticeDialog(false);
            PocketPhotoDoc.getInstance().setNoticeDialogFragment(null);
        } else if (requestCode == Define.REQUEST_CODE_EVENT_NOT_OK_DIALOG){
            Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_NOT_OK_DIALOG");
            PocketPhotoDoc.getInstance().setViewEventDialog(false);
            PocketPhotoDoc.getInstance().setEventDialogFragment(null);
        } else if(requestCode == Define.REQUEST_CODE_EVENT_OK_DIALOG){
            Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_OK_DIALOG");
            requestDeviceInfo(new IResultListener() {
                @Override
                public void onResult(Object... params) {
                    boolean result = (boolean) params[0];
                    if (result) {
                        DeviceModel device = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if (device != null) {
                            if (device.isOppClientModel()) {
                                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                PocketPhotoDoc.getInstance().setEventDialogFragment(null);

                                PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(true);
                                PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);

                                // Same duplicate check as at start-up: the image is downloaded
                                // only when the device holds a capture whose size differs from the
                                // last saved file.
                                if(device.isCaptureImage()
                                        && PocketPhotoDoc.getInstance().isCheckSameFile(device.getOppFileSize()) == false) {
                                    requestImage();
                                }
                            } else {
                                showFWUpdateDialog();
                            }
                        }
                    }
                }
            });
        } else if(requestCode == Define.REQUEST_CODE_MENUAL_SAVE_DOWNLOAD_DIALOG){
            Log.d(LOG_TAG, "Positive REQUEST_CODE_MENUAL_SAVE_DOWNLOAD_DIALOG");
            requestImage();
        } else if(requestCode == Define.REQUEST_CODE_MENUAL_SAVE_NOT_DOWNLOAD_DIALOG){
            Log.d(LOG_TAG, "Positive REQUEST_CODE_MENUAL_SAVE_NOT_DOWNLOAD_DIALOG");
        } else if(requestCode == Define.REQUEST_CODE_MENUAL_SAVE_NOT_FW_DIALOG){
            Log.d(LOG_TAG, "Positive REQUEST_CODE_MENUAL_SAVE_NOT_FW_DIALOG");
        } else if (requestCode == Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG) {
            Intent intentLocSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intentLocSettings, Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG);
        }
    }

    /**
     * Cancelling the connect dialog drops a pending sub menu, like its negative button.
     */
    @Override
    public void onCancelled(int requestCode) {
        if (requestCode == Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG) {
            Log.d(LOG_TAG, "Negative REQUEST_CODE_DEVICE_CONNECT_DIALOG");
            if (mLaunchSettingSubMenu > 0) {
                mLaunchSettingSubMenu = 0;
            }
        }
    }

    /**
     * Detects a shake on the photo view and prints the selected photo. It samples only when more
     * than CHECK_GAP ms have passed since the previous sample; the speed is the change in the
     * summed axes per elapsed time, scaled by 10000. Shakes print only with the preference on,
     * Bluetooth on, and more than 1000 ms since the last accepted shake.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // While the notice or event dialog is up, shakes are ignored entirely, and the stored
        // samples are not updated.
        if (PocketPhotoDoc.getInstance().isViewNoticeDialog()
                || PocketPhotoDoc.getInstance().isViewEventDialog()) {
            return;
        }

        if (!PocketPhotoDoc.getInstance().getAppPos().equals(PocketPhotoDoc.APP_POS.PHOTO_VIEW) || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long gabOfTime = (currentTime - lastSensorTime);
        // Events inside the gap return without touching lastSensor, so the next comparison spans
        // at least CHECK_GAP ms.
        if (gabOfTime > CHECK_GAP) {
            lastSensorTime = currentTime;
            currentSensor[0] = event.values[0];
            currentSensor[1] = event.values[1];
            currentSensor[2] = event.values[2];

            // Example: the summed axes move from 9.8 to 21.8 over 120 ms, giving 12 / 120 * 10000
            // = 1000, which is then compared with CHECK_SPEED.
            float speed = Math.abs(currentSensor[0] + currentSensor[1] + currentSensor[2] - lastSensor[0] - lastSensor[1] - lastSensor[2]) / gabOfTime * 10000;
            if (speed > CHECK_SPEED) {
                if (PocketPhotoDoc.getInstance().getPreferencesShakePrintEnabled()) {
                    if (PocketPhotoManager.getInstance().isBluetoothStateOn()) {
                        if (System.currentTimeMillis() - mSensorTime > 1000) {
                            Log.d(LOG_TAG, "is Shaking");
                            mSensorTime = System.currentTimeMillis();
                            announceForAccessibility(R.string.desc_print_btn, 0);
                            // With a device connected, printing starts at once; otherwise the
                            // saved address is connected with isAutoPrinting set, so a failed
                            // attempt shows no dialog and a repeated shake cannot start a second
                            // connect.
                            if (PocketPhotoDoc.getInstance().getConnectDeviceItem() != null) {
                                launchPrintActivity(PocketPhotoDoc.getInstance().getSelectPhotoId(), true);
                            } else {
                                String address = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
                                if (address != null) {
                                    if (!isAutoPrinting) {
                                        isAutoPrinting = true;
                                        checkConnect(address);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The sample becomes the baseline after every sampled event, whether or not a shake
            // was detected.
            lastSensor[0] = currentSensor[0];
            lastSensor[1] = currentSensor[1];
            lastSensor[2] = currentSensor[2];
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
