/*
 * Base activity that the app's screens extend. In onCreate it ties itself to the shared
 * PocketPhotoDoc, a toolbar helper, the loader manager and an NFC manager. In onStart it binds the
 * OPP server service and registers a receiver for print and OPP server broadcasts. In onResume it
 * enables NFC, re-shows any pending event dialog and restores the auto-save indicator. A
 * successful image receive triggers a media scan, a toast and a delayed data load that ends in the
 * subclass's onLoaderUpdate. The remaining helpers start screens with request codes, show dialogs,
 * check permissions and forward Bluetooth and device calls to the PocketPhotoManager singleton.
 */
package com.lge.media.lgpocketphoto;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lge.media.lgpocketphoto.bluetooth.BluetoothOppShareInfo;
import com.lge.media.lgpocketphoto.custom.permission.Permission;
import com.lge.media.lgpocketphoto.custom.permission.PermissionListener;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoService;
import com.lge.media.lgpocketphoto.utill.DataLoaderManager;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.ExceptionHandler;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IPairedDeviceListener;
import com.lge.media.lgpocketphoto.utill.IResultListener;
import com.lge.media.lgpocketphoto.utill.PocketPhotoImageLoader;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.PhotoViewFragment;
import com.lge.media.lgpocketphoto.view.SettingFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply initialize, onLoaderUpdate, update and onFragmentLoad. Here, update runs each
 * time the auto-save indicator is shown or hidden, and onLoaderUpdate runs when a data load
 * reports a usable result.
 */
public abstract class PocketPhotoBaseActivity extends FragmentActivity {

    protected static final String LOG_TAG = "PocketPhotoBaseActivity";

    /**
     * Minimum gap, in milliseconds, between progress values forwarded by onLoaderStart. A callback
     * is forwarded only if strictly more than 100 ms have passed since the last forwarded one, or
     * if it reports 100 percent.
     */
    protected static final long CHECK_GAP = 100;
    protected static final float CHECK_SPEED = 2400;
    protected static final long RUN_DELAY = 500;

    /**
     * Set by updateAppPos to the context it receives, after a cast to this class.
     */
    private static PocketPhotoBaseActivity mActivityContext; // 컨텍스트를 담는다.
    /**
     * Holds the most recently constructed or created activity, for getInstance. It is written in
     * both the constructor and onCreate, so it tracks whichever activity was made last, not the
     * one in the foreground.
     */
    private static PocketPhotoBaseActivity mBaseContext; // 컨텍스트를 담는다.
    protected List<Runnable> mRunnableQueue = new ArrayList<Runnable>();
    /**
     * Each flag becomes true only inside its ServiceConnection's onServiceConnected, not when
     * bindService is called. Each is cleared by the matching unbind method or by
     * onServiceDisconnected.
     */
    private boolean mIsBound = false;
    private boolean mIsOppServerBound = false;

    private PocketPhotoToolBar mToolBar;
    protected SensorManager mSensor;
    protected Sensor mSensorTypeAccel;
    private DataLoaderManager mLoaderManager;

    protected NFCManager mNfcManager;

    /**
     * Auto-save indicator view taken from the layout in onResume. It stays null while the layout
     * has no such view, and every auto-save helper then does nothing.
     */
    protected View mAutoSaveProgress;
    protected Animation mAutoSaveFlowAnim;
    /**
     * True only while dismissAutoSaveProgress runs, including during its call to update(). This
     * lets update() see that it was reached from a dismissal.
     */
    protected boolean isAutoSaveDismiss = false;

    private PocketPhotoDoc mDoc;

    /**
     * The one pending accessibility announcement. Scheduling a new announcement cancels this one
     * first, so only the latest call is spoken.
     */
    Runnable mAccessRunnable;

    /**
     * The progress dialog currently tracked. Both progress-dialog helpers replace it, and
     * dismissProgressDialog clears it.
     */
    DialogFragment mDialogFm;

    /**
     * Returns whichever activity was last constructed or created. Before any instance exists it
     * returns null.
     */
    public static Context getInstance() {
        return mBaseContext;
    }

    /**
     * Storing the instance here makes getInstance return this activity from construction onward.
     * onCreate stores it again.
     */
    public PocketPhotoBaseActivity() {
        mBaseContext = this;
    }

    protected abstract void initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseContext = this;
        mDoc = PocketPhotoDoc.getInstance(this);
        if (mToolBar == null) {
            mToolBar = new PocketPhotoToolBar(this);
        }
        if (mLoaderManager == null) {
            mLoaderManager = DataLoaderManager.getInstance();
        }
        if (mNfcManager == null) {
            mNfcManager = new NFCManager(this);
        }
        mDoc.setCurrentContext(this);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop does not undo these two steps; only onDestroy does. Both methods are guarded by
        // flags, so the repeated onStart calls that follow onStop do not bind or register twice.
        doBindOppServerService();
        baseRegisterReceiver();
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause");
        super.onPause();
        // NFC is switched off here and back on in onResume, so it is active only while this
        // activity is in the foreground.
        mNfcManager.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the shared doc the fragment manager of the activity that is now in the foreground.
        mDoc.setSupportFragmentManager(getSupportFragmentManager());
        mNfcManager.enable();
        refreshEventDialog();
        // findViewById returns null when the layout has no indicator view. setAutoSaveProgress
        // ignores null and keeps the previous view. A non-null view is hidden first, and
        // showAutoSaveProgress then makes it visible again only if the service is still receiving,
        // which covers transfers that started while the activity was paused.
        try {
            View progress = findViewById(R.id.id_autosave_progress);
            Log.d(LOG_TAG, "onResume progress: " + progress);
            setAutoSaveProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showAutoSaveProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs in order: hide the indicator, unregister the receiver, then unbind. Each step
        // checks its own state, so a step that has nothing to undo is skipped.
        dismissAutoSaveProgress();
        unBaseRegisterReceiver();
        doUnbindOppServerService();
        mNfcManager = null;
    }

    /**
     * Resolves the string, then speaks it with no delay through the toolbar view, using the
     * overloads below.
     */
    public void announceForAccessibility(int resId) {
        announceForAccessibility(Utils.getString(resId));
    }

    /**
     * Announces through the toolbar view set in setSupportActionBar. If that view is null, the
     * posted runnable skips the announcement.
     */
    public void announceForAccessibility(int resId, long delay) {
        announceForAccessibility(mToolBar.getSupportToolBar(), Utils.getString(resId), delay);
    }

    public void announceForAccessibility(String sentence) {
        announceForAccessibility(mToolBar.getSupportToolBar(), sentence);
    }

    public void announceForAccessibility(String sentence, long delay) {
        announceForAccessibility(mToolBar.getSupportToolBar(), sentence, delay);
    }

    public void announceForAccessibility(final View view, final String sentence) {
        announceForAccessibility(view, sentence, 0L);
    }

    /**
     * Only the newest request survives. For example, if A is posted with a 1000 ms delay and B is
     * requested 200 ms later with no delay, A is removed and only B is spoken.
     */
    public void announceForAccessibility(final View view, final String sentence, long delay) {
        Log.d(LOG_TAG, "announceForAccessibility view: " + view + ", sentence: " + sentence);

        if (mAccessRunnable != null) {
            mAccessHandler.removeCallbacks(mAccessRunnable);
            mAccessRunnable = null;
        }

        mAccessRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "announceForAccessibility runnable view: " + String.valueOf(view) + ", sentence: " + sentence);
                if (view != null && sentence != null) {
                    view.announceForAccessibility(sentence);
                }
                // Clearing the field after running means a later call finds nothing to cancel.
                mAccessRunnable = null;
            }
        };

        // The handler is created when the activity is constructed, so the runnable runs on that
        // thread's looper. For an activity this is the main thread, where views may be used.
        mAccessHandler.postDelayed(mAccessRunnable, delay);
    }

    /**
     * Handler() with no arguments uses the looper of the thread that runs this field initializer,
     * which is the constructor's thread.
     */
    Handler mAccessHandler = new Handler();

    private void baseRegisterReceiver() {
        // The flag stops a second registration when onStart runs again before onDestroy. The
        // receiver listens for the print-response action and five OPP server actions.
        if (!isOppServerBroadcastEnabled) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED");
            // OPP Server Receiver
            intentFilter.addAction("com.lge.media.lgpocketphoto.opp.server.connect.success");
            intentFilter.addAction("com.lge.media.lgpocketphoto.opp.server.connect.fail");
            intentFilter.addAction("com.lge.media.lgpocketphoto.opp.server.receive.start");
            intentFilter.addAction("com.lge.media.lgpocketphoto.opp.server.receive.success");
            intentFilter.addAction("com.lge.media.lgpocketphoto.opp.server.receive.fail");

            registerReceiver(mBaseReceiver, intentFilter);
            isOppServerBroadcastEnabled = true;
        }
    }

    private void unBaseRegisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked first.
        if (isOppServerBroadcastEnabled) {
            unregisterReceiver(mBaseReceiver);
            isOppServerBroadcastEnabled = false;
        }
    }

    private boolean isOppServerBroadcastEnabled = false;

    /**
     * The print-response and connect actions are only logged. Receive-start shows the indicator.
     * Receive-success and receive-fail hide it and then report the result.
     */
    private final BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED".equals(action)) {
                Log.d(LOG_TAG, "ACTION_RESPONSE_COMPLETED");

            } else if ("com.lge.media.lgpocketphoto.opp.server.connect.success".equals(action)) {
                Log.d(LOG_TAG, "ACTION_OPP_SERVER_CONNECTED");

            } else if ("com.lge.media.lgpocketphoto.opp.server.connect.fail".equals(action)) {
                Log.d(LOG_TAG, "ACTION_OPP_SERVER_CONNECT_FAIL");

            } else if ("com.lge.media.lgpocketphoto.opp.server.receive.start".equals(action)) {
                // showAutoSaveProgress may keep the indicator hidden if the service is not in the
                // receiving state, but the announcement is made either way.
                showAutoSaveProgress();
                announceForAccessibility(R.string.desc_downloading_image);

            } else if ("com.lge.media.lgpocketphoto.opp.server.receive.success".equals(action)) {
                Log.d(LOG_TAG, "ACTION_OPP_SERVER_RECEIVE_SUCCESS");
                dismissAutoSaveProgress();
                // The "value" extra carries the saved file's local path.
                final String localPath = intent.getStringExtra("value");
                Log.d(LOG_TAG, "ACTION_OPP_SERVER_RECEIVE_SUCCESS path: " + localPath);
                // 2. 인식
                galleryRefresh(localPath);
                // 3. 미디어 리프레쉬 및 로컬데이터 로드
                Bundle bundle = new Bundle();
                bundle.putString("msg_last_photo_uri", localPath);
                Log.d(LOG_TAG, "scan file uri: " + localPath);
                // Keeps the text after the last slash. For example, "/storage/Pictures/a.jpg"
                // gives "a.jpg". A path with no slash gives lastIndexOf -1, so the whole string is
                // kept.
                String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
                Log.d(LOG_TAG, "fileName: " + fileName);

				Log.d(LOG_TAG, "on load path: " + localPath);
				File file = new File(localPath);
				// A missing file stops here. By this point the indicator has already been hidden
				// and the scan broadcast sent, but no size is saved, and no toast, load or
				// completion announcement follows.
				if(!file.exists()) return;
				Log.d(LOG_TAG, "received file size: " + file.length());
				// The received file's length is stored in the doc's preferences.
				PocketPhotoDoc.getInstance().savePreferencesLastReceivedFileSize(file.length());
                String toastMsg = Utils.getStringFormat(R.string.toast_msg_photo_save_success, fileName);
                DialogUtils.showToast(PocketPhotoBaseActivity.this, toastMsg);

				// Goes through the delayed overload, so the load starts 1000 ms later. That
				// overload returns without running anything if the doc's loader state is not
				// READY, in which case this listener never fires. Unlike the three-argument
				// overload, this listener calls onLoaderUpdate whatever object the load returns.
				onLoaderStart(PocketPhotoBaseActivity.this, DataLoaderManager.LOADER_LAST_PHOTO_DATA, bundle, new DataLoaderManager.onLoaderListener() {
					@Override
					public void onLoadStart() {
					}

					@Override
					public void onLoading(int progress, int total) {
					}

					@Override
					public void onLoadComplete(Object obj) {
						onLoaderUpdate();
						// 4. 마지막 받은 이미지 리스트 데이터 담음
						PocketPhotoDoc.getInstance().notifyImageInfo();
					}
				}, 1000L);

                // Spoken right away, before the delayed load has finished.
                announceForAccessibility(R.string.desc_downloading_complete_image);

            } else if ("com.lge.media.lgpocketphoto.opp.server.receive.fail".equals(action)) {
                dismissAutoSaveProgress();
                // Defaults to -1 when the extra is missing. Every code except
                // STATUS_ERROR_SDCARD_FULL, including -1, leads to the device error dialog. A full
                // card gets a toast instead.
                int errorCode = intent.getIntExtra("value", -1);
                Log.d(LOG_TAG, "ACTION_OPP_SERVER_RECEIVE_FAIL code: " + errorCode);
                if (errorCode != BluetoothOppShareInfo.STATUS_ERROR_SDCARD_FULL) {
                    // showDeviceErrorDialog may finish this activity if no resources are mapped to
                    // the error code.
                    showDeviceErrorDialog(PocketPhotoManager.Error.IMAGE_RECEIVE_ERROR);
                } else {
                    DialogUtils.showToast(PocketPhotoBaseActivity.this, R.string.toast_msg_pic_saved_error_full_volume);
                }
            }

        }
    };

    // set TOOL BAR
    protected void setSupportActionBar(ViewGroup toolbar, PocketPhotoToolBar.onToolBarMenuSelected listener) {
        // This toolbar view is the one the toolbar-based announceForAccessibility overloads speak
        // through, and the listener receives menu selections.
        mToolBar.setSupportToolBar(toolbar);
        mToolBar.setOnToolBarMenuSelected(listener);
    }

    protected void setActivityTitle(String title) {
        mToolBar.setTitle(title);
    }

    protected void setSupportAction() {
        mToolBar.setSupportAction();
    }

    /**
     * Passes the adapter, the initially selected position and the selection listener straight to
     * the toolbar helper.
     */
    public void setSupportActionSpinner(ArrayAdapter<String> adapter, int position,
                AdapterView.OnItemSelectedListener listener) {
        mToolBar.setSpinner(adapter, position, listener);
    }

    protected void setMenuEnabled(int id, boolean isVisibility) {
        mToolBar.setMenuEnabled(id, isVisibility);
    }

    protected void setMenuVisibility(int id, int visibleState) {
        mToolBar.setMenuVisibility(id, visibleState);
    }

    protected void setMenuDescription(int id, String desc) {
        mToolBar.setMenuDescription(id, desc);
    }

    protected void setActionBarColor(int color) {
        mToolBar.setActionBarColor(color);
    }

    /**
     * Works only on API 21 and above; on older versions nothing happens. The window must draw the
     * system bar backgrounds and must not have translucent status for setStatusBarColor to take
     * effect.
     */
    protected static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Same flag handling as setStatusBarColor, including clearing translucent status. The result
     * is the navigation bar color, and only on API 21 and above.
     */
    protected static void setNavigationBarColor(Activity activity, int color) {
        // 네비게이션 바 색상 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setNavigationBarColor(color);
        }
    }

    // set APP POSITION
    protected void updateAppPos(Context context, int... params) {
        // The cast throws ClassCastException for a context that is not one of these activities,
        // before any state changes.
        mActivityContext = (PocketPhotoBaseActivity)context;
        if (context instanceof IntroActivity) {
            Log.d(LOG_TAG, "updateAppPos IntroActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.INTRO);
        } else if (context instanceof PermissionSetActivity) {
            Log.d(LOG_TAG, "updateAppPos IntroActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.PERMISSION);
        } else if (context instanceof CoachMarkActivity) {
            // Coach mark screens set a position but no title. With no param, nothing is set.
            if (params.length > 0) {
                switch (params[0]) {
                    case Define.VIEW_COACH_MARK_PHOTO_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.COACH_MARK_PHOTO);
                        break;
                    case Define.VIEW_COACH_MARK_EDIT_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.COACH_MARK_EDIT);
                        break;
                    case Define.VIEW_COACH_MARK_PRINT_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.COACH_MARK_PRINT);
                        break;
                }

            }

        } else if (context instanceof PocketPhotoActivity) {
            Log.d(LOG_TAG, "updateAppPos PocketPhotoActivity");

            // With no param, the position comes from the fragment currently shown in the main
            // view.
            if (params.length > 0) {
                switch (params[0]) {
                    case Define.VIEW_PHOTO_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.PHOTO_VIEW);
                        setActivityTitle(getString(R.string.photo_view_title));
                        break;
                    case Define.VIEW_SETTING_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.SETTING);
                        setActivityTitle(getString(R.string.setting));
                        break;
                }
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
                Log.d(LOG_TAG, "updateAppPos currentFragment: " + fragment);
                // With no fragment the method returns here, so setSupportAction is skipped on this
                // path.
                if (fragment == null) return;
                if (fragment instanceof PhotoViewFragment) {
                    Log.d(LOG_TAG, "updateAppPos PhotoViewFragment");
                    // The recursive call passes an id and sets the position and title. It also
                    // runs setSupportAction, so on this path setSupportAction runs twice. A
                    // fragment of any other type falls through with no position change.
                    updateAppPos(this, Define.VIEW_PHOTO_ID);
                } else if (fragment instanceof SettingFragment) {
                    Log.d(LOG_TAG, "updateAppPos SettingFragment");
                    updateAppPos(this, Define.VIEW_SETTING_ID);
                }
            }
        } else if (context instanceof EditActivity) {
            Log.d(LOG_TAG, "updateAppPos EditActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.EDIT);
            setActivityTitle(getString(R.string.edit));
        } else if (context instanceof QRCodeActivity) {
            Log.d(LOG_TAG, "updateAppPos QrcodeActivity");
            // With no param, a QR code screen changes nothing before setSupportAction.
            if (params.length > 0) {
                switch (params[0]) {
                    case Define.VIEW_QR_GENERATOR_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.QR_CODE_GENERATOR);
                        setActivityTitle(getString(R.string.qrcode));
                        break;
                    case Define.VIEW_QR_MAP_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.QR_CODE_MAP);
                        setActivityTitle(getString(R.string.loc));
                        break;
                }
            }
        } else if (context instanceof InputTextActivity) {
            Log.d(LOG_TAG, "updateAppPos InputTextActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.INPUT_TEXT);
            setActivityTitle(getString(R.string.text));
        } else if (context instanceof GalleryActivity) {
            Log.d(LOG_TAG, "updateAppPos GalleryActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.GALLERY);
            setActivityTitle(getString(R.string.gallery));
        } else if (context instanceof GalleryBucketActivity) {
            Log.d(LOG_TAG, "updateAppPos GalleryBucketActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.GALLERY_BUCKET);
        } else if (context instanceof PrintActivity) {
            Log.d(LOG_TAG, "updateAppPos PrintActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.PRINT);
            setActivityTitle(getString(R.string.print));
        } else if (context instanceof DeviceConnectActivity) {
            Log.d(LOG_TAG, "updateAppPos DeviceConnectActivity");
            mDoc.setAppPos(PocketPhotoDoc.APP_POS.DEVICE_CONNECT);
            setActivityTitle(getString(R.string.device_connect));
        } else if (context instanceof SettingSubMenuActivity) {
            // Each sub menu id picks both its position and its title. An id with no case leaves
            // both unchanged.
            if (params.length > 0) {
                switch (params[0]) {
                    case Define.VIEW_DEVICE_INFO_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.DEVICE_INFO);
                        setActivityTitle(getString(R.string.device_info));
                        break;
                    case Define.VIEW_FIRMWARE_VER_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.FIRMWARE);
                        setActivityTitle(getString(R.string.device_info_firmware_version));
                        break;
                    case Define.VIEW_PRINT_SETTING_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.PRINT_SETTING);
                        setActivityTitle(getString(R.string.print_setting));
                        break;
                    case Define.VIEW_AUTO_SAVE_MODE_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.AUTO_SAVE_MODE);
                        setActivityTitle(getString(R.string.pocketphoto_auto_save));
                        break;
                    case Define.VIEW_PRINT_TYPE_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.PRINT_TYPE);
                        setActivityTitle(getString(R.string.print_setting_print_mode));
                        break;
                    case Define.VIEW_PRINT_POWER_OFF_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.PRINT_POWER_OFF);
                        setActivityTitle(getString(R.string.print_setting_auto_time_off));
                        break;
                    case Define.VIEW_PRINT_CONNECT_MODE_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.PRINT_CONNECT_MODE);
                        setActivityTitle(getString(R.string.print_connect_mode));
                        break;
                    case Define.VIEW_BUY_PAPER_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.BUY_PAPER);
                        setActivityTitle(getString(R.string.buy_film));
                        break;
                    case Define.VIEW_USED_MANUAL_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.USED_MANUAL);
                        setActivityTitle(getString(R.string.used_guide));
                        break;
                    case Define.VIEW_MANUAL_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.MANUAL);
                        setActivityTitle(getString(R.string.manual));
                        break;
                    case Define.VIEW_TERMS_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.TERMS);
                        setActivityTitle(getString(R.string.terms));
                        break;
                    case Define.VIEW_OPEN_SOURCE_LICENSE_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.OPEN_SOURCE_LICENSE);
                        setActivityTitle(getString(R.string.open_source_license));
                        break;
                    case Define.VIEW_PRIVATE_INFO_PROTECT_ID:
                        mDoc.setAppPos(PocketPhotoDoc.APP_POS.PRIVATE_INFO_PROTECT);
                        setActivityTitle(getString(R.string.private_info_protect));
                        break;
                }
            }
        }

        // Runs after every branch except the early return when the main view holds no fragment.
        setSupportAction(); // 액션바 수정
    }

    /**
     * Recursively deletes the app cache directory, including the directory itself. Any exception
     * is swallowed, so a failed delete is silent.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Depth-first: each child is deleted before its parent. The walk stops at the first child that
     * fails and returns false, leaving that child and any later entries in place. A null path, or
     * one that is neither a file nor a directory, returns false without touching the disk.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    // Loader 관련
    protected void onLoaderStart(final Context context, final int LOAD_TYPE, final Bundle arg) {
        // The cache is wiped on every call, even when the readiness check below then returns
        // early.
        deleteCache(this);
        // A load is started only when the doc reports the image loader in the READY state;
        // otherwise the call does nothing.
        boolean isReady = PocketPhotoDoc.getInstance().isLoaderState(PocketPhotoImageLoader.Status.READY);
        Log.d(LOG_TAG, "onLoaderStart isReady: " + isReady);
        if (!isReady) return;

        mLoaderManager.loadRun(context, LOAD_TYPE, arg, new DataLoaderManager.onLoaderListener() {

            // Time of the last forwarded progress value. It starts when the listener is created
            // and is reset in onLoadStart.
            long mUpdateCheck = System.currentTimeMillis();

            @Override
            public void onLoadStart() {
                Log.d(LOG_TAG, "PocketPhotoActivity onLoadStart onLoadStart Time: "
                            + PocketPhotoDoc.getInstance().checkLoadStartDelay());
                mUpdateCheck = System.currentTimeMillis();
            }

            @Override
            public void onLoading(int progress, int total) {
                long current = System.currentTimeMillis();
                // Integer percent, rounded down. For example, progress 3 of total 8 gives 37.5,
                // which becomes 37. With total 0 the double division gives NaN for progress 0,
                // which casts to 0, or Infinity otherwise, which casts to Integer.MAX_VALUE.
                int percent = (int) ((double) progress / (double) total * 100.0);

                // Throttles updates. For example, callbacks 50 ms and 120 ms after the last
                // forward: only the second is passed on. A 100 percent value is always forwarded
                // so the final state is shown. Only a PocketPhotoActivity receives these values.
                if (current - mUpdateCheck > CHECK_GAP || percent == 100) {
                    if (context instanceof PocketPhotoActivity) {
                        ((PocketPhotoActivity)context).onLoaderPercent(percent);
                    }
                    mUpdateCheck = current;
                }
            }

            @Override
            public void onLoadComplete(Object obj) {
                Log.d(LOG_TAG, "BaseActivity onLoadComplete Time: "
                            + PocketPhotoDoc.getInstance().checkLoadStartDelay());
                Log.d(LOG_TAG, "BaseActivity onLoadComplete result obj: " + obj);
                // A null result does nothing. A Boolean result triggers onLoaderUpdate only when
                // it is true. Any other non-null object always triggers it.
                if (obj != null) {
                    if (obj instanceof Boolean) {
                        if ((Boolean) obj) {
                            onLoaderUpdate();
                        }
                    } else {
                        onLoaderUpdate();
                    }
                }
            }
        });
    }

    /**
     * Called when a load started here reports a usable result, and after an image received over
     * OPP has been loaded.
     */
    protected abstract void onLoaderUpdate();

    protected void onLoaderStart(final Context context, final int LOAD_TYPE, final Bundle arg, final DataLoaderManager.onLoaderListener listener) {
        // A delay of zero still goes through a posted runnable, so the load starts after the
        // current message is handled, not inside this call.
        onLoaderStart(context, LOAD_TYPE, arg, listener, 0L);
    }

    protected void onLoaderStart(final Context context, final int LOAD_TYPE, final Bundle arg,
                        final DataLoaderManager.onLoaderListener listener, long delay) {
        // The cache wipe and the READY check happen at call time, not when the delayed runnable
        // runs.
        deleteCache(this);
        boolean isReady = PocketPhotoDoc.getInstance().isLoaderState(PocketPhotoImageLoader.Status.READY);
        Log.d(LOG_TAG, "onLoaderStart isReady: " + isReady);
        if (!isReady) return;

        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. Otherwise Handler's constructor throws a RuntimeException.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoaderManager.loadRun(context, LOAD_TYPE, arg, listener);
            }
        }, delay);
    }

    // Service 관련
    protected void doBindService() {
        Log.d(LOG_TAG, "doBindService");
        // mIsBound turns true only when the connection callback arrives.
        if (!mIsBound) {
            Intent intent = new Intent(this, PocketPhotoService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    protected void doUnbindService() {
        Log.d(LOG_TAG, "doUnbindService");
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * The binder is cast to the service's LocalBinder, which requires the service to run in this
     * process. The service itself is handed to the PocketPhotoManager singleton for shared use.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PocketPhotoService.LocalBinder binder = (PocketPhotoService.LocalBinder) service;
            PocketPhotoManager.getInstance().setService(binder.getService());
            mIsBound = true;
            Log.d(LOG_TAG, "pocketphoto service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the local flag is cleared. The manager keeps the service reference it was
            // given.
            mIsBound = false;
            Log.d(LOG_TAG, "pocketphoto service disconnected");
        }
    };

    // Opp Server Service 관련
    public void doBindOppServerService() {
        // Called from every onStart. The flag prevents a new bind once a connection has been made.
        if (!mIsOppServerBound) {
            Log.d(LOG_TAG, "doBindOppServerService");
            Intent intent = new Intent(this, BluetoothOppService.class);
            bindService(intent, mOppServerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void doUnbindOppServerService() {
        if (mIsOppServerBound) {
            Log.d(LOG_TAG, "doUnbindOppServerService");
            unbindService(mOppServerConnection);
            mIsOppServerBound = false;
        }
    }

    ServiceConnection mOppServerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Hands the OPP server service to PocketPhotoManager. showAutoSaveProgress and
            // perfectFinish later read it back from there.
            BluetoothOppService.LocalBinder binder = (BluetoothOppService.LocalBinder) service;
            PocketPhotoManager.getInstance().setOppServerService(binder.getService());
            mIsOppServerBound = true;
            Log.d(LOG_TAG, "opp server service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After an unexpected disconnect the flag is false, so the next onStart binds again.
            mIsOppServerBound = false;
            Log.d(LOG_TAG, "opp server service disconnected");
        }
    };

    // BLUETOOTH 관련
    public boolean isBluetoothStateOn() {
        return PocketPhotoManager.getInstance().isBluetoothStateOn();
    }

    /**
     * These Bluetooth helpers pass this activity as the context to the manager.
     */
    public void enabledBluetooth(IBluetoothStateListener listener) {
        PocketPhotoManager.getInstance().enabledBluetooth(this, listener);
    }

    public void switchBluetooth(boolean enabled, IBluetoothStateListener listener) {
        PocketPhotoManager.getInstance().switchBluetooth(this, enabled, listener);
    }

    // DEVICE 관련
    protected void checkConnectDevice(final String address) {
        // With an explicit address, a progress dialog is shown and that device is connected
        // directly.
        if (address != null) {
            // Progress 다이얼로그 표시
            showProgressDialog(R.string.dialog_msg_device_connecting);
            connectDevice(address);
        } else {
            // With no address, the paired device list decides. A null list, or more than one
            // device, shows the connect dialog so the user can choose. Otherwise the first
            // device's address is connected.
            PocketPhotoManager.getInstance().pairedDevices(new IPairedDeviceListener() {
                @Override
                public void onPairedResult(List<DeviceModel> models) {
                    if (models != null) {
                        if (models.size() > 1) {
                            showConnectDeviceDialog();
                        } else {
                            // Progress 다이얼로그 표시
                            showProgressDialog(R.string.dialog_msg_device_connecting);
                            connectDevice(models.get(0).getAddress());
                        }
                    } else {
                        showConnectDeviceDialog();
                    }
                }
            });
        }
    }

    /**
     * Registers only when the shake-print preference is on. mSensor and mSensorTypeAccel are not
     * set in this class and must be assigned before this is called.
     */
    public void sensorEnabled(SensorEventListener listener) {
        if (PocketPhotoDoc.getInstance().getPreferencesShakePrintEnabled()) {
            // SENSOR_DELAY_GAME requests the platform's game-rate sampling for the accelerometer.
            mSensor.registerListener(listener, mSensorTypeAccel, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void sensorDisabled(SensorEventListener listener) {
        // The preference is read again at call time, not remembered from sensorEnabled.
        if (PocketPhotoDoc.getInstance().getPreferencesShakePrintEnabled()) {
            mSensor.unregisterListener(listener, mSensorTypeAccel);
        }
    }

    protected void connectDevice(String address) {
        PocketPhotoManager.getInstance().connectDevice(address);
    }

    protected void requestDeviceInfo() {
        Log.d(LOG_TAG, "requestDeviceInfo");
        // These device helpers pass this activity to the manager; the listener variants also
        // receive a result callback.
        PocketPhotoManager.getInstance().requestDeviceInfo(this);
    }

    protected void requestDeviceInfo(IResultListener listener) {
        Log.d(LOG_TAG, "requestDeviceInfo listener: " + listener);
        PocketPhotoManager.getInstance().requestDeviceInfo(this, listener);
    }

    public void sendDeviceInfo() {
        PocketPhotoManager.getInstance().sendDeviceInfo(this);
    }

    public void sendDeviceInfo(IResultListener listener) {
        PocketPhotoManager.getInstance().sendDeviceInfo(this, listener);
    }

    protected void requestImage() {
        PocketPhotoManager.getInstance().requestImage(this);
    }

    protected boolean checkPermission(String permission) {
        // True only for PERMISSION_GRANTED; any other result returns false.
        int result = ContextCompat.checkSelfPermission(this, permission);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    protected void perfectFinish() {
        // The OPP server service is stopped first, because killProcess ends the process and no
        // code runs after it. Moving the task to the back and finishing come before the kill.
        PocketPhotoManager.getInstance().getOppServerService().stopService();
        // 일단 백그라운드로 숨긴다.
        moveTaskToBack(true);
        // 태스크를 종료한다.
        finish();
        // 프로세스 아이디를 얻어온다.
        int pid = android.os.Process.myPid();
        // 프로세스 종료 시켜준다.
        android.os.Process.killProcess(pid);
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for the given path, so the media
     * store picks up the new file.
     */
    protected void galleryRefresh(String localPath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(localPath)));
        sendBroadcast(intent);
    }

    // INTENT 관련
    protected void launchShareList(long photoId) {
        Log.d(LOG_TAG, "launchShareList: " + photoId);
        // A photo id of 0 is treated as "no photo" and nothing is shared.
        if (photoId == 0) return;

        // Builds the content URI for the photo by appending the id to the external images URI.
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(photoId));

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(shareIntent, 0);

        if (resolveInfo == null) return;

        List<Intent> targetedShareIntents = new ArrayList<>();
        for (ResolveInfo info : resolveInfo) {
            String packageName = info.activityInfo.packageName;
            Intent targetedShare = new Intent(Intent.ACTION_SEND);
            targetedShare.setType("image/*");
            // Package names containing "lgpocketphoto", compared case-insensitively, are skipped
            // so this app does not offer to share to itself.
            if (!info.activityInfo.packageName.toLowerCase().contains("lgpocketphoto")) {
                ComponentName cpName = new ComponentName(packageName,
                            info.activityInfo.name);
                targetedShare.putExtra(Intent.EXTRA_STREAM, uri);
                targetedShare.setComponent(cpName);
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }
        }

        if (targetedShareIntents.isEmpty()) {
            Log.d(LOG_TAG, "공유할 수 있는 앱 없음");
            return;
        }

        // The first targeted intent becomes the chooser's main intent and the rest go in
        // EXTRA_INITIAL_INTENTS. For example, with three apps, one is passed to createChooser and
        // two become extra entries.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                    Utils.getString(R.string.share));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        startActivity(chooserIntent);
    }

    protected void launchBluetoothSetting() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The request code lets the activity-result callback tell which screen returned; each
        // launcher below uses its own code from Define.
        startActivityForResult(intent, Define.REQUEST_CODE_BLUETOOTH_ENABLED);
    }

    protected void launchGPSSetting() {
        // CATEGORY_DEFAULT is added to the location-settings intent before it is launched for a
        // result.
        Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(mIntent, Define.REQUEST_CODE_GPS_ENABLED);
    }

    protected void launchPermissionActivity(int permission) {
        Log.d(LOG_TAG, "launchPermissionActivity Call");
        Intent intent = new Intent(this, PermissionSetActivity.class);
        // The permission id is passed in the "value" extra.
        intent.putExtra("value", permission);
        startActivityForResult(intent, Define.REQUEST_CODE_PERMISSION);
    }

    protected void launchEditActivity(Long seq) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("photo_id", seq);
        startActivityForResult(intent, Define.REQUEST_CODE_EDIT);
    }

    protected void launchGalleryActivity() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivityForResult(intent, Define.REQUEST_CODE_GALLERY);
    }

    public void launchGalleryActivity(int collageIndex) {
        Intent intent = new Intent(this, GalleryActivity.class);
        // The collage index is carried in "edit_collage_index" so the gallery knows which slot it
        // is filling.
        intent.putExtra("edit_collage_index", collageIndex);
        startActivityForResult(intent, Define.REQUEST_CODE_GALLERY);
    }

    protected void launchPrintActivity(Long seq) {
        launchPrintActivity(seq, false);
    }

    protected void launchPrintActivity(String photoPath) {
        launchPrintActivity(photoPath, false);
    }

    /**
     * The Long overloads send the photo as "photo_id". The String overloads send a file path as
     * "photo_data". Both flags default to false when omitted.
     */
    protected void launchPrintActivity(Long seq, boolean isAutoPrint) {
        launchPrintActivity(seq, isAutoPrint, false);
    }

    protected void launchPrintActivity(Long seq, boolean isAutoPrint, boolean isConnectPrint) {
        Log.d(LOG_TAG, "launchPrintActivity photoId: " + seq);
        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("photo_id", seq);
        intent.putExtra("is_auto_print", isAutoPrint);
        intent.putExtra("is_connect_sequence", isConnectPrint);
        startActivityForResult(intent, Define.REQUEST_CODE_PRINT);
    }

    protected void launchPrintActivity(String photoPath, boolean isAutoPrint) {
        launchPrintActivity(photoPath, isAutoPrint, false);
    }

    protected void launchPrintActivity(String photoPath, boolean isAutoPrint, boolean isConnectSequence) {
        Log.d(LOG_TAG, "launchPrintActivity path: " + photoPath);
        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("photo_data", photoPath);
        intent.putExtra("is_auto_print", isAutoPrint);
        intent.putExtra("is_connect_sequence", isConnectSequence);
        startActivityForResult(intent, Define.REQUEST_CODE_PRINT);
    }

    protected void launchDeviceConnectActivity() {
        Intent intent = new Intent(this, DeviceConnectActivity.class);
        startActivityForResult(intent, Define.REQUEST_CODE_DEVICE_CONNECT);
    }

    protected void launchSettingSubMenuActivity(int subId) {
        Intent intent = new Intent(this, SettingSubMenuActivity.class);
        intent.putExtra("sub_menu_id", subId);
        startActivityForResult(intent, Define.REQUEST_CODE_SETTING_SUB_MENU);
    }

    protected void launchMakeQrCodeActivity(String contents, String format) {
        Intent intent = new Intent(this, QRCodeActivity.class);
        intent.putExtra("qr_code", contents);
        intent.putExtra("qr_code_format", format);
        startActivityForResult(intent, Define.REQUEST_CODE_MAKE_QR_CODE);
    }

    protected void launchInputTextActivity(String contents, int orientation) {
        Intent intent = new Intent(this, InputTextActivity.class);
        intent.putExtra("input_text", contents);
        intent.putExtra("input_orientation", orientation);
        startActivityForResult(intent, Define.REQUEST_CODE_INPUT_TEXT);
    }

    /**
     * Same as the two-argument form, plus a hint text in "input_hint".
     */
    protected void launchInputTextActivity(String contents, String hint, int orientation) {
        Intent intent = new Intent(this, InputTextActivity.class);
        intent.putExtra("input_text", contents);
        intent.putExtra("input_hint", hint);
        intent.putExtra("input_orientation", orientation);
        startActivityForResult(intent, Define.REQUEST_CODE_INPUT_TEXT);
    }

    /**
     * Started without a request code, so no result comes back from the coach mark screen.
     */
    protected void launchCoachMarkActivity(int type) {
        Intent intent = new Intent(this, CoachMarkActivity.class);
        intent.putExtra("value", type);
        startActivity(intent);
    }

    protected void launchPermissionSetting() {
		try {
			// Opens this app's own details page. If no activity can handle that,
			// ActivityNotFoundException falls back to the general application settings list, using
			// the same request code.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, Define.REQUEST_CODE_PERMISSION_SETTING);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), Define.REQUEST_CODE_PERMISSION_SETTING);
		}
    }

    protected void launchAirplaneModeSetting() {
        startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    protected void checkExStoragePermission() {
        // The granted callback does nothing. A denial shows a toast about a required permission
        // not being allowed.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // 필수 권한이 거부 되었습니다.
                DialogUtils.showToast(R.string.toast_msg_necessary_permission_not_allow);
            }
        };

        // Asks for write and read external storage together. The re-command check option is
        // enabled.
        new Permission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .setPermissionReCommandCheck(true).check();
    }

    protected boolean isEnabledExStoragePermission() {
        // Returns true when either storage permission is granted, not only when both are.
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected void checkLocationPermission() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // 필수 권한이 거부 되었습니다.
                DialogUtils.showToast(R.string.toast_msg_necessary_permission_not_allow);
            }
        };

        // Same flow as the storage check, for fine location only.
        new Permission(this)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .setPermissionReCommandCheck(true).check();
    }

	protected void showNecessaryPermissionDialog() {
        try {
			Log.d("Permission", "showNecessaryPermissionDialog 0");
			// No title is given. The two buttons are end and permission settings, and the request
			// code identifies which dialog the button press came from.
			DialogUtils.showTwoBtnSimpleDialog(this,
								this.getSupportFragmentManager(), null,
								Utils.getString(R.string.dialog_msg_translation_permission),
								Utils.getString(R.string.end),
								Utils.getString(R.string.setting_permission),
								false, Define.REQUEST_CODE_NECESSARY_PERMISSION_DIALOG);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    protected void showNotSupportFormatToast() {
        DialogUtils.showToast(R.string.print_state_unsupported_format);
    }

    protected void showOutOfMemoryToast() {
        DialogUtils.showToast(R.string.toast_out_of_memory_message);
    }

    protected void showBluetoothEnabledDialog() {
        try {
            // Any exception while showing is swallowed, so the dialog may simply not appear. The
            // request code tells the dialog callback which prompt was answered. The next three
            // dialogs work the same way.
            DialogUtils.showTwoBtnSimpleDialog(this,
                    this.getSupportFragmentManager(), Utils.getString(R.string.dialog_title_bluetooth_enabled),
                    Utils.getString(R.string.dialog_msg_bluetooth_enabled),
                    Utils.getString(R.string.cancel), Utils.getString(R.string.bluetooth_on),
                    Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG);
        } catch (Exception e) { }
    }

    protected void showLocationEnablePopup() {
        try {
            DialogUtils.showTwoBtnSimpleDialog(this,
                        this.getSupportFragmentManager(),
                        Utils.getString(R.string.location_enable_popup_title),
                        Utils.getString(R.string.location_enable_popup_body),
                        Utils.getString(R.string.cancel),
                        Utils.getString(R.string.setting),
                        Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG);
        } catch (Exception e) { }
    }

    protected void showConnectDeviceDialog() {
        try {
            DialogUtils.showTwoBtnSimpleDialog(this,
                    this.getSupportFragmentManager(), Utils.getString(R.string.device_connect),
                    Utils.getString(R.string.dialog_msg_not_connect_device_request),
                    Utils.getString(R.string.cancel), Utils.getString(R.string.connect),
                    Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG);
        } catch (Exception e) { }
    }

    protected void showDeviceDisconnectedDialog() {
        try {
            Log.d(LOG_TAG, "showDeviceDisconnectedDialog : this: " + this + ", getSupportFragmentManager(): " + getSupportFragmentManager());
            DialogUtils.showOneBtnSimpleDialog(this,
                    this.getSupportFragmentManager(), Utils.getString(R.string.title_state_disconnect),
                    Utils.getString(R.string.msg_state_disconnect),
                    Utils.getString(R.string.ok),
                    Define.REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showDeviceErrorDialog(int errorCode) {
        try {
            Log.d(LOG_TAG, "showDeviceErrorDialog: errorCode: " + errorCode);
            // The value from getDeviceErrorTitleResId becomes the dialog title, and the one from
            // getDeviceErrorMsgResId becomes the message.
            int msgResId = DataParseHelper.getInstance().getDeviceErrorTitleResId(errorCode);
            int okResId = DataParseHelper.getInstance().getDeviceErrorMsgResId(errorCode);
            // A zero id means the error code has no mapped text. The activity then finishes with
            // RESULT_CANCELED instead of showing a dialog.
            if (msgResId == 0 || okResId == 0) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            } else {
                DialogUtils.showOneBtnSimpleDialog(this,
                        this.getSupportFragmentManager(), Utils.getString(msgResId),
                        Utils.getString(okResId),
                        Utils.getString(R.string.ok),
                        Define.REQUEST_CODE_DEVICE_ERROR_DIALOG);
            }
        } catch (Exception e) { }
    }

    protected void dismissProgressDialog() {
        try {
            // Dismisses and forgets the tracked dialog. With nothing tracked, it does nothing.
            if (mDialogFm != null) {
                mDialogFm.dismiss();
                mDialogFm = null;
            }
        } catch (Exception e) { }
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(Utils.getString(resId));
    }

    protected void showProgressDialog(String message) {
        try {
            // Any earlier progress dialog is dismissed first, so at most one is tracked. The
            // auto-connect variant shares the same field.
            dismissProgressDialog();
            mDialogFm = DialogUtils.showProgressDialog(this, this.getSupportFragmentManager(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showAutoConnectProgressDialog(int resId) {
        showAutoConnectProgressDialog(Utils.getString(resId));
    }

    protected void showAutoConnectProgressDialog(String message) {
        try {
            dismissProgressDialog();
            mDialogFm = DialogUtils.showAutoConnectProgressDialog(this, this.getSupportFragmentManager(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the new-feature dialog only when the doc's activity-event-view flag is false, the
     * model is PC389, and no event dialog is stored. Even then, it is shown only if the preference
     * says it has not been viewed. Returns true only when the dialog was actually shown.
     */
    protected boolean showEventDialog(Context context) {
	    boolean viewEventDialog = false;
        try {
            Log.d(LOG_TAG, "showEventDialog PocketPhotoDoc.getInstance().isActivityEventView(): " + PocketPhotoDoc.getInstance().isActivityEventView());
            if (!PocketPhotoDoc.getInstance().isActivityEventView()) {
                Log.d(LOG_TAG, "showEventDialog PocketPhotoDoc.getInstance().isPC389Model(): " + PocketPhotoDoc.getInstance().isPC389Model());
                if (PocketPhotoDoc.getInstance().isPC389Model()) {
                    Log.d(LOG_TAG, "showEventDialog PocketPhotoDoc.getInstance().getEventDialogFragment(): " + PocketPhotoDoc.getInstance().getEventDialogFragment());
                    if (PocketPhotoDoc.getInstance().getEventDialogFragment() == null) {
                        Log.d(LOG_TAG, "showEventDialog PocketPhotoDoc.getInstance().isPreferencesEventNewFuncIsView(): " + PocketPhotoDoc.getInstance().isPreferencesEventNewFuncIsView());
                        DialogFragment eventDialog = null;
                        if (!PocketPhotoDoc.getInstance().isPreferencesEventNewFuncIsView()) {

                            eventDialog = DialogUtils.showHtmlMsgThreeButtonDialog(context,
                                        getSupportFragmentManager(),
                                        Utils.getString(R.string.dialog_new_func_title),
                                        R.layout.sdl_pocket_photo_dialog_custom_view,
                                        Utils.getString(R.string.dialog_new_func_msg),
                                        Utils.getString(R.string.details),
                                        Utils.getString(R.string.not_use),
                                        Utils.getString(R.string.use), false,
                                        Define.REQUEST_CODE_EVENT_OK_DIALOG);
                            viewEventDialog = true;
                        }
                        // Set even when the preference says the dialog was already viewed, so
                        // later calls skip until refreshEventDialog clears it.
                        PocketPhotoDoc.getInstance().setActivityEventView(true);
                        // Only a dialog that was actually created is stored, together with the
                        // view-event flag.
                        if (eventDialog != null) {
                            PocketPhotoDoc.getInstance().setEventDialogFragment(eventDialog);
                            PocketPhotoDoc.getInstance().setViewEventDialog(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "showEventDialog isViewDialog: " + viewEventDialog);
        return viewEventDialog;
    }

    protected void refreshEventDialog() {
        Log.d(LOG_TAG, "refreshEventDialog Call");
	    // Runs on every onResume. A stored event dialog is dismissed and shown again, so it is
	    // rebuilt under the fragment manager of the activity now in front.
	    if (PocketPhotoDoc.getInstance().isActivityEventView() && PocketPhotoDoc.getInstance().getEventDialogFragment() != null) {
            // The flag is cleared first because showEventDialog acts only when it is false.
            PocketPhotoDoc.getInstance().setActivityEventView(false);
            PocketPhotoDoc.getInstance().getEventDialogFragment().dismiss();
            PocketPhotoDoc.getInstance().setEventDialogFragment(null);

            // OPP client models get the new-feature dialog again; other models get the firmware
            // update dialog.
            if (PocketPhotoDoc.getInstance().getConnectDeviceItem().isOppClientModel()) {
                showEventDialog(this);
            } else {
                showFWUpdateDialog();
            }
        }
    }

    /**
     * Always returns true. The activity-event-view flag is set even if no dialog fragment came
     * back, and the fragment is stored only when one exists.
     */
    protected boolean showFWUpdateDialog() {
        DialogFragment fwUpdateDialog = DialogUtils.showHtmlMsgOneButtonDialog(this,
                        getSupportFragmentManager(),
                        Utils.getString(R.string.dialog_fw_update_info_title), 0,
                        Utils.getString(R.string.dialog_fw_update_info_msg),
                        Utils.getString(R.string.ok), false, Define.REQUEST_CODE_EVENT_NOT_OK_DIALOG);
        PocketPhotoDoc.getInstance().setActivityEventView(true);

        if (fwUpdateDialog != null) {
            PocketPhotoDoc.getInstance().setEventDialogFragment(fwUpdateDialog);
            PocketPhotoDoc.getInstance().setViewEventDialog(true);
        }

        return true;
    }

    protected void setAutoSaveProgress(View progress) {
        // A null view is ignored and the previous one is kept. A new view starts out hidden.
        if (progress != null) {
            mAutoSaveProgress = progress;
            mAutoSaveProgress.setVisibility(View.INVISIBLE);
        }
    }

    protected void showAutoSaveProgress() {
        if (mAutoSaveProgress != null) {
            BluetoothOppService service = PocketPhotoManager.getInstance().getOppServerService();
            // Shown only while the OPP server service exists and reports SHARE_STATE_RECEIVING.
            if (service != null && service.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
                mAutoSaveProgress.setVisibility(View.VISIBLE);
                View anim = mAutoSaveProgress.findViewById(R.id.id_indeterminate_view);
                // The animation is loaded once and reused until dismissAutoSaveProgress drops it.
                if (mAutoSaveFlowAnim == null) {
                    mAutoSaveFlowAnim = AnimationUtils.loadAnimation(PocketPhotoBaseActivity.this, R.anim.autosave_flow);
                }
                anim.startAnimation(mAutoSaveFlowAnim);
                // The menu item id_menu_2 stays disabled while a receive is shown;
                // dismissAutoSaveProgress re-enables it. update() then lets the subclass refresh.
                setMenuEnabled(R.id.id_menu_2, false);
                update();
            }
        }
    }

    protected void dismissAutoSaveProgress() {
        if (mAutoSaveProgress != null) {
            // The flag is raised before the hide and the update() call, and lowered after them. It
            // is lowered even when no indicator view exists.
            isAutoSaveDismiss = true;
            View anim = mAutoSaveProgress.findViewById(R.id.id_indeterminate_view);
            if (mAutoSaveFlowAnim != null) {
                // Dropping the animation makes the next showAutoSaveProgress load a fresh one.
                anim.clearAnimation();
                mAutoSaveFlowAnim = null;
            }
            mAutoSaveProgress.setVisibility(View.INVISIBLE);
            setMenuEnabled(R.id.id_menu_2, true);
            update();
        }
        isAutoSaveDismiss = false;
    }

    /**
     * Called after the auto-save indicator changes. During a dismissal, isAutoSaveDismiss is true.
     */
    protected abstract void update();

    public abstract void onFragmentLoad();
}
