/*
 * Shows a preview of one photo, picked either by a photo id kept in PocketPhotoDoc or by a file
 * path, lets the user choose a paper option and a copy count of 1 or 2, and sends the file to a
 * pocket printer through PocketPhotoManager. A print can start from the output button, from an NFC
 * tag that carries a MAC, from a phone shake, or on its own after the first layout pass; each of
 * these routes ends in checkConnect or startTransfer. Connection, progress and failure arrive as
 * broadcasts to mReceiver, which move isPrintStatus through READY, ING, CANCEL and COMPLETE and
 * redraw the screen through displayPrintProgressLayer. After completion a CheckAutoFinish runnable
 * closes the screen with RESULT_OK, and most exits hand back the photo id or path through
 * getResultIntent.
 */
package com.lge.media.lgpocketphoto;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.nfc.ParsedNdefRecord;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IResultListener;
import com.lge.media.lgpocketphoto.utill.ImageInfo;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as an Observer for device-info updates, as the click listener for its own buttons, as the
 * listener for the dialog request codes in Define, and as the accelerometer listener behind shake
 * printing.
 */
public class PrintActivity extends PocketPhotoBaseActivity implements Observer, View.OnClickListener,
        ISimpleDialogCancelListener, ISimpleDialogListener, SensorEventListener {
    private static final String LOG_TAG = "PrintActivity";

    /** Shake Print 변수 */
    private long lastSensorTime = 0;
    /**
     * Limit for the shake speed computed in onSensorChanged: the change in the sum of the x, y and
     * z readings, divided by the elapsed milliseconds, times 10000.
     */
    private static final int SHAKE_THRESHOLD = 2400;
    /**
     * The newest accepted accelerometer reading; lastSensor holds the one before it, and the two
     * are compared only through the sums of their three components.
     */
    private float[] currentSensor = {0, 0, 0};
    private float[] lastSensor = {0, 0, 0};
    /** Shake Print 종료 */

    /** Thread */
    private List<Runnable> mRunnableQueue = new ArrayList<Runnable>();
    /** Thread 종료 */

    /** Print 변수 */
    enum PRINT_STATUS {
        /**
         * onSaveInstanceState stores these numbers and fromId reads them back, so they have to
         * stay stable across releases of the screen.
         */
        READY(0), ING(1), CANCEL(2), COMPLETE(3);
        private final int value;

        private PRINT_STATUS(int value) {
            this.value = value;
        }

        public int value () {
            return value;
        }

        /**
         * Linear search over the constants. For example, fromId(2) returns CANCEL, and an id that
         * matches none, such as 7, falls back to READY.
         */
        public static PRINT_STATUS fromId (int getId) {
            for (PRINT_STATUS item : values()) {
                if (item.value() == getId) {
                    return item;
                }
            }
            return READY;
        }
    }

    /**
     * Set before a connection attempt that should end in a print. Either checkConnect on an
     * already connected device or the device-info RESPONSE_COMPLETED broadcast then starts the
     * transfer and clears the flag.
     */
    private boolean isPrintSequence = false;
    /**
     * Taken from the is_auto_print extra and used up once, in the first pre-draw pass, so a print
     * starts without a tap.
     */
    private boolean isAutoPrint = false;
    /**
     * Taken from the is_connect_sequence extra. When it is set and no event dialog is shown, the
     * first pre-draw pass asks the device for its info and may pull a captured image from it.
     */
    private boolean isConnectedSeq = false;
    /**
     * A value of 0 means no photo id. In that case mPhotoPath must be non-null, or onCreate closes
     * the screen at once.
     */
    private long mSelectPhotoID = 0;
    private String mPhotoPath = null;
    /**
     * Cached result of getPrintFilePath. It may point to a converted copy of the source file, not
     * to the source itself.
     */
    private String mPrintFilePath = null;
    /**
     * Copy count. setPrintPaperCount keeps it between 1 and 2, and startTransfer passes it on
     * through setTempMultiple.
     */
    private int mCount = 1;
    private int mProgressMax = 100;
    /**
     * Percent shown on the progress bar and text. SEND_PACKET broadcasts set it, and from 1 upward
     * it enables the cancel action.
     */
    private int mProgressValue = 0;
    private static final int PRINT_SHOW_MESSAGE_TIME = 5000;
    /**
     * Decides which layer is visible and what the action text does. It survives recreation as its
     * numeric value.
     */
    private PRINT_STATUS isPrintStatus = PRINT_STATUS.READY;
    /** Print 변수 종료 */

    /** Print Layer 객체 */
    private LinearLayout mPrintSettingLayer;
    private ToggleButton mPaperOption;
    private Button mDecCount, mAddCount, mOutPut;
    private TextView mPaperCount;
    private RelativeLayout mPreviewLayer, mPreviewPaper;
    private ImageView mPreview;
    private View mPreviewGuideLine;

    private RelativeLayout mPrintingLayer;
    private ImageView mPrintingAni;
    private TextView mPrintingInfo;
    private View mProgressLayer;
    private TextView mPrintingStatue, mPrintingPer;
    private ProgressBar mProgressBar;
    private TextView mPrintAction;
    /**
     * Glide request manager tied to this activity's lifecycle. It loads the sending and printing
     * GIFs into mPrintingAni.
     */
    RequestManager mGlide;
    /** Print Layer 객체 */

    /** Broadcast Receiver 연결 상태, Print 상태 정의 */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED".equals(action)) {
                dismissProgressDialog();
                // Connection succeeded, so device info is requested. A later RESPONSE_COMPLETED
                // for API_GET_DEVICE_INFO is what starts a pending print when isPrintSequence is
                // set.
                requestDeviceInfo();

            } else if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED".equals(action)) {
                Log.d(LOG_TAG, "POCKETPHOTO DISCONNECTED");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                dismissProgressDialog();

                // A pending auto-finish means the print already completed, so a disconnect is
                // expected and only the screen flag and the progress dialog are cleared. Otherwise
                // the connection is cancelled and the disconnected dialog is shown; its buttons
                // close the screen.
                if (mPendingCheckAutoFinish == null) {
                    PocketPhotoManager.getInstance().cancelConnectDevice(PrintActivity.this);
                    showDeviceDisconnectedDialog();
                }

            } else if ("com.lge.media.lgpocketphoto.print.action.USB_CONNECTED".equals(action)
                    || "com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED".equals(action)) {

            } else if ("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL".equals(action)
                    || "com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL".equals(action)) {
                dismissProgressDialog();
                Log.d(LOG_TAG, "action: " + action);
                // Either kind of connect failure offers the connect dialog again. Its buttons are
                // handled in onPositiveButtonClicked, onNegativeButtonClicked and onCancelled.
                showConnectDeviceDialog();

            } else if ("com.lge.media.lgpocketphoto.print.action.SEND_COMPLETED".equals(action)) {
                Log.d(LOG_TAG, "POCKETPHOTO ACTION_SEND_COMPLETED");
                // The transfer finished. displayPrintProgressLayer shows the completion animation,
                // and setPrintAction arranges the automatic close.
                isPrintStatus = PRINT_STATUS.COMPLETE;
                displayPrintProgressLayer();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            } else if ("com.lge.media.lgpocketphoto.print.action.SEND_PACKET".equals(action)) {
                // Packets that arrive after the user cancelled are ignored, so the screen stays in
                // CANCEL rather than flipping back to ING.
                if (isPrintStatus != PRINT_STATUS.CANCEL) {
                    double percent = intent.getDoubleExtra("percent", 0);
                    isPrintStatus = PRINT_STATUS.ING;
                    mProgressValue = Utils.getPercent(percent);
                    displayPrintProgressLayer();
                }
            } else if ("com.lge.media.lgpocketphoto.print.action.SEND_FAIL".equals(action)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                dismissProgressDialog();
                // When the extras are missing, the API id defaults to API_GET_DEVICE_INFO and the
                // error code to 0.
                int apiId = intent.getIntExtra("api_id", PocketPhotoManager.API_GET_DEVICE_INFO);
                int errorCode = intent.getIntExtra("error_type", 0);
                Log.d(LOG_TAG, "POCKETPHOTO ACTION_SEND_FAIL api : " + apiId);
                Log.d(LOG_TAG, "POCKETPHOTO ACTION_SEND_FAIL error coed : " + errorCode);

                // The device confirmed the cancel, so the user gets a toast and the screen closes
                // with RESULT_CANCELED.
                if (errorCode == PocketPhotoManager.Error.PRINT_CANCEL) {
                    DialogUtils.showToast(R.string.dialog_msg_print_cancel);
                    printCancelAndFinish();

                } else if (errorCode != 0) {
                    // Any other nonzero code shows the matching error dialog; both its button and
                    // its dismissal close the screen.
                    showDeviceErrorDialog(errorCode);
                } else {
                    // Code 0 gives no reason. After 10 seconds the generic IMAGE_SEND_ERROR dialog
                    // appears, but only if a device is still connected, because a disconnect
                    // during that time gets its own dialog.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(PocketPhotoDoc.getInstance().getConnectDeviceItem() == null) return;
                            showDeviceErrorDialog(PocketPhotoManager.Error.IMAGE_SEND_ERROR);
                        }
                    }, 10000L);
                }

            } else if ("com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED".equals(action)) {
                int apiId = intent.getIntExtra("api_id", PocketPhotoManager.API_GET_DEVICE_INFO);
                Log.d(LOG_TAG, "ACTION_RESPONSE_COMPLETED api: " + apiId);

                // Only the device-info reply matters here. The flag is cleared even when no print
                // was pending, so later info replies start nothing.
                if (apiId == PocketPhotoManager.API_GET_DEVICE_INFO) {
                    if (isPrintSequence) {
                        startTransfer();
                    }
                    isPrintSequence = false;
                }

            } else if ("com.lge.media.lgpocketphoto.print.action.RESPONSE_FAIL".equals(action)) {
                // A failed response is only logged; the screen and its status stay as they are.
                int apiId = intent.getIntExtra("api_id", PocketPhotoManager.API_GET_DEVICE_INFO);
                int errorCode = intent.getIntExtra("error_type", 0);
                Log.d(LOG_TAG, "ACTION_RESPONSE_COMPLETED api: " + apiId);
                Log.d(LOG_TAG, "POCKETPHOTO ACTION_RESPONSE_FAIL error coed : " + errorCode);
            }
        }
    };
    /** Bluetooth 연결 상태, Print 상태 종료 */

    protected void onNewIntent(Intent intent) {
        // Handles an NFC tag read while this screen is on top. If the tag's MAC matches the
        // connected device, the print starts at once; otherwise a connection starts and the print
        // follows the device-info reply.
        Log.d(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);

        // NFC Detected - Print Status Check
        if (isPrintStatus != PRINT_STATUS.READY) return;
        // NFC Detected - View Event Dialog
        if (PocketPhotoDoc.getInstance().isViewEventDialog()) return;
        // NFC Detected - do NFC
        String str = intent.getStringExtra("callActivity");
        Log.d(LOG_TAG, "str: " + str);
        // An intent marked callActivity=print is not treated as a tag, so it returns here.
        if (str != null && str.equals("print")) return;

        HashMap<String, ParsedNdefRecord> map = mNfcManager.readNFC(intent);
        // Without a parsed map or a MAC entry there is no device to connect to.
        if (map == null) return;
        String macAddress;
        if (map.get("MAC") == null) {
            return;
        }
        macAddress = map.get("MAC").toString();
        Log.d(LOG_TAG, "macAddress: " + macAddress);

        // Skipped while USB is connected or a Bluetooth send is running, and also when Bluetooth
        // is off. In those cases the tag has no effect.
        if (!PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_CONNECTED)
                && !PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.BLUETOOTH_SENDING)) {
            if (PocketPhotoManager.getInstance().isBluetoothStateOn()) {
                Log.d(LOG_TAG, "is NFC");
                DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();

                // MACs are compared in upper case, so a tag written in lower case still matches
                // the connected device.
                if (item != null && item.getAddress().toUpperCase().equals(macAddress.toUpperCase())) {
                    startTransfer();
                } else {
                    isPrintSequence = true;
                    checkConnectDevice(macAddress);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_main);

        setSupportActionBar((ViewGroup) findViewById(R.id.toolBarLayer),
                new PocketPhotoToolBar.onToolBarMenuSelected() {
            @Override
            public void onSelect (int id) {
                if (id == R.id.id_home) {
                    setResult(RESULT_CANCELED, getResultIntent());
                    finish();
                }
            }
        });

        setStatusBarColor(this, Utils.getColor(R.color.theme_light_color));
        Log.d(LOG_TAG, "onCreate");

        getWindow().setFormat(PixelFormat.RGBA_8888);
        updateAppPos(this);

        // A recreated activity restores its own saved fields, including a print status that may
        // not be READY. A fresh one reads the launching intent's extras and always starts in
        // READY.
        if(savedInstanceState != null) {
            mSelectPhotoID = savedInstanceState.getLong("print_photo_id");
            mPhotoPath = savedInstanceState.getString("print_photo_path", null);
            isAutoPrint = savedInstanceState.getBoolean("print_photo_auto", false);
            isConnectedSeq = savedInstanceState.getBoolean("print_photo_connected_seq", false);
            isPrintStatus = PRINT_STATUS.fromId(savedInstanceState.getInt("print_status_id"));

        } else {
            mSelectPhotoID = getIntent().getLongExtra("photo_id", 0);
            mPhotoPath = getIntent().getStringExtra("photo_data");
            isAutoPrint = getIntent().getBooleanExtra("is_auto_print", false);
            isConnectedSeq = getIntent().getBooleanExtra("is_connect_sequence", false);
            isPrintStatus = PRINT_STATUS.READY;
        }
        Log.d(LOG_TAG, "mSelectPhotoID: " + mSelectPhotoID + ", mPhotoPath: "
                + mPhotoPath + ", isAutoPrint: " + isAutoPrint + ", isConnectedSeq: " + isConnectedSeq);

        // With nothing to print the screen closes before any view lookup or receiver registration.
        // unregisterReceiver in onDestroy swallows the exception this causes.
        if (mSelectPhotoID == 0 && mPhotoPath == null) {
            setResult(RESULT_CANCELED, getResultIntent());
            finish();
            return;
        }

        mPrintSettingLayer = (LinearLayout)findViewById(R.id.id_print_setting_layer);
        mPaperOption = (ToggleButton)findViewById(R.id.id_opt);
        mDecCount = (Button)findViewById(R.id.id_dec);
        mAddCount = (Button)findViewById(R.id.id_add);
        mPaperCount = (TextView)findViewById(R.id.id_count);
        mPreviewLayer = (RelativeLayout)findViewById(R.id.id_preview_layer);
        mPreviewPaper = (RelativeLayout)findViewById(R.id.id_preview_paper);
        mPreview = (ImageView)findViewById(R.id.id_preview);
        mPreviewGuideLine = findViewById(R.id.id_preview_guide_line);
        mOutPut = (Button)findViewById(R.id.id_output);

        mPrintingLayer = (RelativeLayout)findViewById(R.id.id_printing_progress);
        mPrintingAni = (ImageView)findViewById(R.id.id_print_ani);
        mPrintingInfo = (TextView)findViewById(R.id.id_printing_info);
        mProgressLayer = findViewById(R.id.id_progress_layer);
        mPrintingStatue = (TextView)findViewById(R.id.id_progress_status);
        mPrintingPer = (TextView)findViewById(R.id.id_progress_per);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mPrintAction = (TextView)findViewById(R.id.id_action);

        // All views are bound before initialize runs, because initialize reads the toggle and the
        // count controls straight away.
        mGlide = Glide.with(this);
        // Requests a collection before the preview bitmap is decoded.
        System.gc();

        // initialize runs before the receiver is registered, so no broadcast can reach half-built
        // views.
        initialize();
        // Bluetooth Connection State Receiver
        registerReceiver();
        Log.d(LOG_TAG, "ViewTreeObserver isAutoPrint: " + isAutoPrint + ", isConnectedSeq: " + isConnectedSeq);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holds what onCreate needs to restore the screen. The copy count and the toggle are not
        // in the bundle; initialize reloads the toggle from preferences.
        outState.putLong("print_photo_id", mSelectPhotoID);
        outState.putString("print_photo_path", mPhotoPath);
        outState.putBoolean("print_photo_auto", isAutoPrint);
        outState.putBoolean("print_photo_connected_seq", isConnectedSeq);
        outState.putInt("print_status_id", isPrintStatus.value());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart");
        // Bluetooth Service Bind
        doBindService();
        // Shake Sensor Register
        sensorEnabled(this);
    }

    @Override
    protected void onStop() {
        // Shake Sensor UnRegister
        super.onStop();
        Log.d(LOG_TAG, "onStop");
        sensorDisabled(this);
    }

    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");

        setTitle(R.string.desc_print_title);
    }

    @Override
    protected void onResumeFragments() {
        // Run queued tasks once storage permission is granted
        super.onResumeFragments();
        Log.d(LOG_TAG, "onResumeFragments");

        // Without permission the queue is kept and permission is requested. The queued work runs
        // on a later resume, once permission has been granted.
        if (isEnabledExStoragePermission()) {
            for (Runnable run : mRunnableQueue) {
                run.run();
            }
            mRunnableQueue.clear();
        } else {
            checkExStoragePermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause");
        // No progress dialog is left showing while the screen is in the background.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removes any pending CheckAutoFinish so a posted finish cannot run against a destroyed
        // activity.
        removeAutoFinishCallback();

        // The preview bitmap is recycled only once the screen is gone, because mPreview shows it
        // until then.
        if (mDisplayBitmap != null) {
            mDisplayBitmap.recycle();
        }
        mDisplayBitmap = null;
        Glide.get(this).clearMemory();
        // Bluetooth Service Unbind
        doUnbindService();
        // Bluetooth Connection State Unregister
        unregisterReceiver();
        Log.d(LOG_TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the OPP service is receiving a file.
        BluetoothOppService service = PocketPhotoManager.getInstance().getOppServerService();
        if (service != null && service.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
            return;
        }

        // During a transfer, Back sends a cancel instead of leaving; the screen closes when the
        // device reports PRINT_CANCEL. In CANCEL Back does nothing, and in READY or COMPLETE it
        // closes with RESULT_CANCELED.
        if (isPrintStatus == PRINT_STATUS.ING) {
            isPrintStatus = PRINT_STATUS.CANCEL;
            displayPrintProgressLayer();
            PocketPhotoManager.getInstance().cancelPhotoTransfer();
        }
        else if (isPrintStatus != PRINT_STATUS.CANCEL) {
            removeAutoFinishCallback();
            setResult(RESULT_CANCELED, getResultIntent());
            finish();
        }
    }

    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        Log.d(LOG_TAG, "onActivityResult");
        updateAppPos(this);

        if (requestCode == Define.REQUEST_CODE_DEVICE_CONNECT) {
            if (resultCode == RESULT_OK) {
                // The chosen device is not handled at once but queued. onResumeFragments runs it
                // once storage permission is available, and checkConnect then either connects to
                // the chosen MAC or prints on a device that is already connected.
                mRunnableQueue.add(new Runnable() {
                    public void run() {
                        String macAddress = data.getStringExtra("result_select_mac_address");
                        checkConnect(macAddress);
                    }
                });
            } else {
                // Leaving device selection without a result closes the print screen too.
                cancelFinish();
            }

        } else if(requestCode == Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG) {
            // Back from the location settings screen: device selection goes on only above API
            // level P with GPS now enabled. Otherwise the screen closes with RESULT_CANCELED and
            // no result extras.
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if((Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                    && manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                launchDeviceConnectActivity();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Display, Shake Sensor 정의 */
    @Override
    protected void initialize() {
        // Runs from onCreate and again on every device-info update, so it must cope with repeated
        // calls. Each call that gets past the device check adds one self-removing pre-draw
        // listener.
        Log.d(LOG_TAG, "initialize");
        mSensor = (SensorManager)getSystemService(SENSOR_SERVICE);
        mSensorTypeAccel = mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The saved print mode sets both the temporary mode and the toggle, so each visit starts
        // from the stored preference, not from the last print.
        int mode = PocketPhotoDoc.getInstance().getPreferencesPrintMode();
        PocketPhotoDoc.getInstance().setTempPrintMode(mode);
        mPaperOption.setChecked(Utils.intToBoolean(mode));
        setPrintOption();

        // A delta of 0 only redraws the current count and sets which of the two buttons is
        // enabled.
        setPrintPaperCount(0);
        mPaperOption.setOnClickListener(this);
        mDecCount.setOnClickListener(this);
        mAddCount.setOnClickListener(this);
        mOutPut.setOnClickListener(this);
        mOutPut.setContentDescription(Utils.getString(R.string.desc_print_action_btn));

        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        // With no connected device the method stops here. Preview sizing, auto-print and the
        // printing-layer reset wait for a later call, such as the one from update().
        if (item == null) {
            return;
        }

        // Firmware that DataParseHelper flags as not supported gets no copy-count controls, so
        // mCount stays at its current value for that device.
        if (DataParseHelper.getInstance().isFwNotSupportDevice(item.getName())) {
            mDecCount.setVisibility(View.GONE);
            mAddCount.setVisibility(View.GONE);
            mPaperCount.setVisibility(View.GONE);
        } else {
            mDecCount.setVisibility(View.VISIBLE);
            mAddCount.setVisibility(View.VISIBLE);
            mPaperCount.setVisibility(View.VISIBLE);
        }

        // The preview is sized once the layer has real dimensions, which first exist at the
        // pre-draw after layout.
        mPreviewLayer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] size = DataParseHelper.getInstance().getPrintPaperSize();
                int[] imageSize = DataParseHelper.getInstance().getPrintImageSize();

                int previewW = mPreviewLayer.getWidth();
                int previewH = mPreviewLayer.getHeight();
                Log.d(LOG_TAG, "width: " + previewW + ", height: " + previewH);
                // Integer division fits the paper aspect ratio to the layer height. For example,
                // with previewH 1000 and a paper size of {50, 76}, 1000 / 76 = 13, which gives
                // paperW 650 and paperH 988.
                int paperW = (previewH / size[1]) * size[0];
                int paperH = (previewH / size[1]) * size[1];

                Log.d(LOG_TAG, "paperW: " + paperW + ", paperH: " + paperH);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paperW, paperH);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mPreviewPaper.setLayoutParams(params);

                // The image box is fitted to paperH in the same way, and the same params go to the
                // guide line so that both overlap exactly.
                int imageW = (paperH / imageSize[1]) * imageSize[0];
                int imageH = (paperH / imageSize[1]) * imageSize[1];

                Log.d(LOG_TAG, "imageW: " + imageW + ", imageH: " + imageH);
                params = new RelativeLayout.LayoutParams(imageW, imageH);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mPreview.setLayoutParams(params);
                mPreviewGuideLine.setLayoutParams(params);

                displayPreviewImage();

                // The listener removes itself after one pass, so sizing, auto-print and the
                // device-info request happen once per initialize call.
                mPreviewLayer.getViewTreeObserver().removeOnPreDrawListener(this);

                // Auto-print is used up here. With Bluetooth off the user is asked to enable it,
                // and the enable callback goes on to checkConnect.
                if (isAutoPrint) {
                    Log.d(LOG_TAG, "isAutoPrint Go");
                    isAutoPrint = false;
                    isPrintSequence = true;
                    if (!isBluetoothStateOn()) {
                        showBluetoothEnabledDialog();
                    } else {
                        checkConnect(PocketPhotoDoc.getInstance().getPreferencesDeviceAddress());
                    }
                } else {
                    // showEventDialog is evaluated first. If it shows a dialog, the device-info
                    // request is left to that dialog's button handlers.
                    if (isConnectedSeq && !showEventDialog(PrintActivity.this)) {
                        requestDeviceInfo(new IResultListener() {
                            @Override
                            public void onResult(Object... result) {
                                // result[0] must be a Boolean; false means the info request failed
                                // and nothing further happens.
                                boolean isResult = (Boolean)result[0];
                                if (!isResult) return;

                                sendDeviceInfo();
                                final DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                                // An image is pulled only when auto-save is on, the device reports
                                // a captured image, and its OPP file size does not match a file
                                // already stored.
                                if(item != null && PocketPhotoDoc.getInstance().getPreferencesIsAutoSaveMode()
                                        && item.isCaptureImage() && !PocketPhotoDoc.getInstance().isCheckSameFile(item.getOppFileSize())) {
                                    requestImage();
                                }
                            }
                        });
                    }
                    isConnectedSeq = false;
                }
                // Returning false cancels this draw pass; the new layout params cause another one.
                return false;
            }
        });
        // The reset shows the settings layer first. displayPrintProgressLayer then applies the
        // current status, so a screen recreated in COMPLETE shows the printing layer again.
        printingLayerInitialize();
        displayPrintProgressLayer();
    }

    /**
     * Returns the printing layer to its empty state, with no animation, text or status, and syncs
     * the bar with mProgressMax and mProgressValue.
     */
    private void printingLayerInitialize() {
        mPrintSettingLayer.setVisibility(View.VISIBLE);
        mPrintingLayer.setVisibility(View.GONE);
        mPrintingAni.setImageBitmap(null);
        mPrintingInfo.setText("");
        mProgressLayer.setVisibility(View.GONE);
        mPrintingStatue.setText("");
        mPrintingPer.setText(mProgressValue + "%");
        mProgressBar.setMax(mProgressMax);
        mProgressBar.setProgress(mProgressValue);
        setPrintAction();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.id_opt :
                setPrintOption();
                break;

            case R.id.id_dec :
                setPrintPaperCount(-1);
                break;

            case R.id.id_add :
                setPrintPaperCount(1);
                break;

            case R.id.id_output :
                // Output acts only in READY, so repeated taps during a print start nothing new.
                if (isPrintStatus == PRINT_STATUS.READY) {
                    isPrintSequence = true;
                    checkConnect(PocketPhotoDoc.getInstance().getPreferencesDeviceAddress());
                }
                break;

            case R.id.id_action :
                // setPrintAction sets the listener on the action text. In READY a tap matches
                // neither branch, and in CANCEL no listener is set.
                if (isPrintStatus == PRINT_STATUS.ING) {
                    isPrintStatus = PRINT_STATUS.CANCEL;
                    displayPrintProgressLayer();
                    PocketPhotoManager.getInstance().cancelPhotoTransfer();

                } else if (isPrintStatus == PRINT_STATUS.COMPLETE) {
                    removeAutoFinishCallback();
                    // Closing after completion removes the scheduled auto-finish so finish runs
                    // only once.
                    setResult(RESULT_OK, getResultIntent());
                    finish();
                }
                break;

            default :
                break;
        }
    }

    private void showPrintCancelDialog() {
    }

    private void cancelFinish() {
        // Clears the keep-screen-on flag that startTransfer sets, then closes with the photo
        // reference.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setResult(RESULT_CANCELED, getResultIntent());
        finish();
    }

    private void printCancelAndFinish() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setResult(RESULT_CANCELED, getResultIntent());
        finish();
    }

    private void printCompleteAndFinish() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Uses its own Handler, so removeAutoFinishCallback cannot cancel this delayed finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setResult(RESULT_OK, getResultIntent());
                finish();
            }
        }, 5000L);
    }

    /**
     * Posted on mHandler after a completed print and held in mPendingCheckAutoFinish so it can be
     * removed. While the field is non-null, the disconnect branch of mReceiver treats a disconnect
     * as expected.
     */
    class CheckAutoFinish implements Runnable {
        @Override
        public void run() {
            setResult(RESULT_OK, getResultIntent());
            finish();
        }
    }

    /**
     * Stores the photo id as a long under value when it is set, otherwise the path as a String
     * under the same key, so a reader must check the type. With neither, the intent has no extras.
     */
    private Intent getResultIntent() {

        Intent intent = new Intent();
        if (mSelectPhotoID != 0) {
            intent.putExtra("value", mSelectPhotoID);
        } else if (mPhotoPath != null) {
            intent.putExtra("value", mPhotoPath);
        }
        return intent;
    }

    /**
     * Only the accessibility text and the preview's scale type follow the toggle here. The chosen
     * mode is sent with the print in startTransfer.
     */
    private void setPrintOption() {
        if (mPaperOption.isChecked()) {
            mPaperOption.setContentDescription(Utils.getString(R.string.desc_print_opt_if_btn));
        } else {
            mPaperOption.setContentDescription(Utils.getString(R.string.desc_print_opt_pf_btn));
        }
        displayPreviewImage();
    }

    private Bitmap mDisplayBitmap = null;
    private void setPrintPaperCount(int count) {
        // Adds the delta and clamps to 1..2. For example, mCount 2 with +1 gives 3, which is
        // clamped to 2; mCount 1 with -1 gives 0, which is raised to 1.
        int mTempCount = mCount + count;
        if (mTempCount < 1) {
            mTempCount = 1;
        }

        if (mTempCount > 2) {
            mTempCount = 2;
        }
        mPaperCount.setText(String.valueOf(mTempCount));
        mCount = mTempCount;
        // At each limit the button that would pass it is disabled, so the clamps above rarely
        // matter.
        if (mCount == 1) {
            mDecCount.setEnabled(false);
            mAddCount.setEnabled(true);

        } else if (mCount == 2) {
            mDecCount.setEnabled(true);
            mAddCount.setEnabled(false);
        }
        // Spoken descriptions carry the new count so screen readers announce it.
        mPaperCount.setContentDescription(Utils.getStringFormat(R.string.desc_print_page_count, String.valueOf(mCount)));
        mDecCount.setContentDescription(Utils.getStringFormat(R.string.desc_print_dec_btn, String.valueOf(mCount)));
        mAddCount.setContentDescription(Utils.getStringFormat(R.string.desc_print_add_btn, String.valueOf(mCount)));
    }

    private void displayPreviewImage() {
        BitmapFactory.Options option;
        // Rotation handed to Utils.pathToOptionBitmap. It is -90 unless the checks below choose
        // another value.
        int orientation = -90;

        if(mSelectPhotoID != 0) {
            DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();

            // A gallery photo gets no preview while no device is connected, and the toggle's
            // visibility is left as it was.
            if (item == null) {
                return;
            }

            // The toggle is shown only for firmware that DataParseHelper does not flag, the same
            // rule that hides the count controls in initialize.
            if (!DataParseHelper.getInstance().isFwNotSupportDevice(item.getName())) {
                mPaperOption.setVisibility(View.VISIBLE);
            } else {
                mPaperOption.setVisibility(View.GONE);
            }

            PhotoItem photo = PocketPhotoDoc.getInstance().getPhotoItems(mSelectPhotoID);
            int w = photo.getWidth();
            int h = photo.getHeight();
            int ori = photo.getOrientation();
            Log.d(LOG_TAG, "PhotoItem w: " + w + ", h: " + h + ", ori: " + ori);

            // Landscape image at 0/180 or portrait image at 90/270 is rotated by -90
            if (w > h) {
                // For example, a 4000x3000 photo tagged 0 keeps -90, the same photo tagged 90 gets
                // 0, and a tag other than 0, 90, 180 or 270 is used as is.
                if (ori == 90 || ori == 270) {
                    orientation = 0;
                } else if (ori != 0 && ori != 180) {
                    orientation = ori;
                }
            } else if (w < h) {
                if (ori == 0 || ori == 180) {
                    orientation = 0;
                } else if (ori != 90 && ori != 270) {
                    orientation = ori;
                }
            } else {
                // A square photo is rotated by its tag alone.
                orientation = ori;
            }

            Log.d(LOG_TAG, "mPaperOption.isChecked(): " + mPaperOption.isChecked());
            Log.d(LOG_TAG, "mPaperOption.isChecked(): to int: " + (mPaperOption.isChecked() ? 1 : 0));

            try {
                mDisplayBitmap = Utils.pathToOptionBitmap(this, photo.getPath(), orientation);
                // A null bitmap means the file could not be decoded, so the screen closes with a
                // toast because there is nothing to print.
                if (mDisplayBitmap != null) {
                    // When the toggle is checked the whole photo fits inside the box; when it is
                    // unchecked the photo is cropped to fill it.
                    if (mPaperOption.isChecked()) {
                        Log.d(LOG_TAG, "PhotoItem Image Full orientation: " + orientation);
                        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    mPreview.setImageBitmap(mDisplayBitmap);
                } else {
                    showNotSupportFormatToast();
                    cancelFinish();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                showOutOfMemoryToast();
                cancelFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // A plain file path has no toggle. It is first decoded for its bounds only, so no
            // pixels are allocated.
            mPaperOption.setVisibility(View.GONE);
            Log.d(LOG_TAG, "mPhotoPath: " + mPhotoPath);
            try {
                option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPhotoPath, option);
                int itemW = option.outWidth;
                int itemH = option.outHeight;
                Log.d(LOG_TAG, "itemW: " + itemW + ", itemH: " + itemH);

                // Portrait or square files, such as 1080x1920, are not rotated, and landscape ones
                // keep -90. An undecodable file reports -1 for both sides and also lands here.
                if (itemW <= itemH) {
                    orientation = 0;
                }

                mDisplayBitmap = Utils.pathToOptionBitmap(this, String.valueOf(mPhotoPath), orientation);
                // FIT_XY stretches the bitmap to the exact image box sized in the pre-draw pass.
                mPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                mPreview.setImageBitmap(mDisplayBitmap);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                showOutOfMemoryToast();
                cancelFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True once the sending GIF is loaded for the current transfer, so each SEND_PACKET update
     * does not restart it. COMPLETE and CANCEL reset it.
     */
    boolean isPrinting = false;
    private void displayPrintProgressLayer() {

        // The settings layer is shown only in READY; every other status shows the printing layer.
        if (isPrintStatus == PRINT_STATUS.READY) {
            mPrintSettingLayer.setVisibility(View.VISIBLE);
            mPrintingLayer.setVisibility(View.GONE);
        } else {
            mPrintSettingLayer.setVisibility(View.GONE);
            mPrintingLayer.setVisibility(View.VISIBLE);
        }

        if (isPrintStatus == PRINT_STATUS.ING) {
            if (!isPrinting) {
                mGlide.load(R.raw.send_ani)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mPrintingAni);
                isPrinting = true;
                announceForAccessibility(R.string.desc_print_image_sending);
            }

            mProgressLayer.setVisibility(View.VISIBLE);
            mProgressLayer.setContentDescription(Utils.getStringFormat(R.string.desc_print_image_sending_progress, String.valueOf(mProgressValue)));
            mPrintingInfo.setText("");
            mPrintingStatue.setText(R.string.print_status_ing);
            mPrintingPer.setText(mProgressValue + "%");
            mProgressBar.setProgress(mProgressValue);
            // startTransfer disables the action; it is enabled again at the first nonzero percent,
            // so a cancel can only be sent once data is flowing.
            if (mProgressValue > 0) {
                if (!mPrintAction.isEnabled()) {
                    mPrintAction.setEnabled(true);
                }
            }
        }

        if(isPrintStatus == PRINT_STATUS.COMPLETE) {
            // The PC389 completion GIF plays once, since the target has a max loop count of 1, and
            // the auto-finish is timed to its length: 2000 ms plus the sum of all frame delays.
            // For example, 20 frames of 100 ms give 4000 ms.
            if (PocketPhotoDoc.getInstance().isPC389Model()) {
                mGlide.load(R.raw.printing_ani_pc389)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<Integer, GlideDrawable>() {
                            long duration = 2000L;
                            @Override
                            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle a failed load as usual; no
                                // auto-finish is posted from here in that case.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                GifDrawable gifDrawable = (GifDrawable) resource;
                                GifDecoder gifDecoder = gifDrawable.getDecoder();
                                int frameCount = gifDrawable.getFrameCount();
                                for (int i = 0; i < frameCount; i++) {
                                    duration += gifDecoder.getDelay(i);
                                }

                                // Reuses the runnable that setPrintAction may already have
                                // created, so removeAutoFinishCallback can find the posted
                                // instance.
                                if (mPendingCheckAutoFinish == null) {
                                    mPendingCheckAutoFinish = new CheckAutoFinish();
                                }
                                mHandler.postDelayed(mPendingCheckAutoFinish, duration);
                                Log.d(LOG_TAG, "onResourceReady duration: " + duration);
                                // Returning false lets the target display the drawable as usual.
                                return false;
                            }
                        })
                        .into(new GlideDrawableImageViewTarget(mPrintingAni, 1));
            } else {
                mGlide.load(R.raw.printing_ani)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mPrintingAni);
            }

            isPrinting = false;
            mProgressLayer.setVisibility(View.GONE);
            // PC389 models show a completion text; others show a cleaner hint.
            if (PocketPhotoDoc.getInstance().isPC389Model()) {
                mPrintingInfo.setText(R.string.print_complete);
            } else {
                mPrintingInfo.setText(R.string.print_result_cleaner_info);
            }
            announceForAccessibility(R.string.desc_print_image_sending_complete);
        }

        if(isPrintStatus == PRINT_STATUS.CANCEL) {
            // Resetting isPrinting lets a later transfer load the sending GIF again.
            isPrinting = false;
            mProgressLayer.setVisibility(View.GONE);
            mPrintingInfo.setText(R.string.print_status_cancel);
        }
        // Always runs last, so the action text matches the status just drawn.
        setPrintAction();
    }

    private CheckAutoFinish mPendingCheckAutoFinish;
    /**
     * Milliseconds before a non-PC389 completion closes the screen.
     */
    private int AutoFinishDelayTime = 5000;
    /**
     * Setting the field to null also makes later disconnects show the disconnected dialog again.
     */
    private void removeAutoFinishCallback() {
        if (mPendingCheckAutoFinish != null) {
            mHandler.removeCallbacks(mPendingCheckAutoFinish);
        }
        mPendingCheckAutoFinish = null;
    }

    private void setPrintAction() {
        if (isPrintStatus == PRINT_STATUS.READY) {
            mPrintAction.setText(Utils.getString(R.string.cancel));
            mPrintAction.setContentDescription(Utils.getString(R.string.desc_com_cancel));
            // In READY the text still gets this activity as listener, but onClick has no branch
            // for READY.
            mPrintAction.setOnClickListener(this);

        } else if(isPrintStatus == PRINT_STATUS.ING) {
            mPrintAction.setText(Utils.getString(R.string.cancel));
            mPrintAction.setContentDescription(Utils.getString(R.string.desc_com_cancel));
            mPrintAction.setOnClickListener(this);

        } else if (isPrintStatus == PRINT_STATUS.COMPLETE) {
            isPrinting = false;
            mPrintAction.setText(Utils.getString(R.string.close));
            mPrintAction.setContentDescription(Utils.getString(R.string.desc_com_close));
            mPrintAction.setOnClickListener(this);

            // Non-PC389 models schedule the close here. PC389 models only create the runnable,
            // which marks the completion for the disconnect branch, and the printing GIF's
            // onResourceReady posts it.
            if (!PocketPhotoDoc.getInstance().isPC389Model()) {
                if (mPendingCheckAutoFinish == null) {
                    mPendingCheckAutoFinish = new CheckAutoFinish();
                }
                mHandler.postDelayed(mPendingCheckAutoFinish, AutoFinishDelayTime);
            } else {
                mPendingCheckAutoFinish = new CheckAutoFinish();
            }

        } else if(isPrintStatus == PRINT_STATUS.CANCEL) {
            isPrinting = false;
            mPrintAction.setText(Utils.getString(R.string.canceling));
            mPrintAction.setContentDescription(Utils.getString(R.string.desc_com_cancelling));
            // With no listener while cancelling, taps are ignored until a SEND_FAIL with
            // PRINT_CANCEL closes the screen.
            mPrintAction.setOnClickListener(null);
        }
    }

    /**
     * Created when the activity object is built, on the main thread. It carries CheckAutoFinish so
     * removeCallbacks can find it.
     */
    private Handler mHandler = new Handler();
    /** Display, Shake Sensor 정의 종료 */

    /** Bluetooth, USB 연결, Print 관련 코드 */
    public void registerReceiver() {
        // The filter lists every action handled in mReceiver, including the USB ones it ignores.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.USB_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.SEND_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.SEND_PACKET");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.SEND_COMPLETED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.RESPONSE_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED");
        registerReceiver(mReceiver, filter);
    }

    public void unregisterReceiver() {
        try {
            // Swallows the exception raised when the receiver was never registered, as when
            // onCreate closed the screen early.
            unregisterReceiver(mReceiver);
        } catch(Exception ignore) {
        }
    }

    private void checkConnect(String macAddress) {
        // With no connected device a connection starts and isPrintSequence is left as it is, so a
        // set flag lets the later device-info reply print. With a connected device the print
        // starts now if the flag is set.
        if(PocketPhotoDoc.getInstance().getConnectDeviceItem() == null) {
            checkConnectDevice(macAddress);
        } else {
            if (isPrintSequence) {
                startTransfer();
            }
            isPrintSequence = false;
        }
    }

    private String getPrintFilePath() {

        // The file to send is worked out once and cached. A rejected file leaves the cache null,
        // so the next call checks again and shows its dialog again.
        if(mPrintFilePath == null) {
            if (mSelectPhotoID != 0) {
                mPrintFilePath = PocketPhotoDoc.getInstance().getPhotoItems(mSelectPhotoID).getPath();
            } else if (mPhotoPath != null) {
                mPrintFilePath = mPhotoPath;
            }

            if (isFilePrintEnabled(mPrintFilePath)) {
                // The extension is the text after the last dot; a path without a dot yields the
                // whole path, which the contains checks then examine.
                String ext = mPrintFilePath.substring(mPrintFilePath.lastIndexOf(".") + 1);
                Log.d(LOG_TAG, "print ext : " + ext);

                // Files whose extension contains jpg, jpeg or svc are sent as is unless they are
                // progressive JPEGs; any other extension goes through Utils.convertFile first.
                if (ext.toLowerCase().contains("jpg") || ext.toLowerCase().contains("jpeg") || ext.toLowerCase().contains("svc")) {
                    ImageInfo item = new ImageInfo(mPrintFilePath);
                    String formatName = item.getFormatName();
                    String mimeType = item.getMimeType();
                    boolean isProgressive = item.isProgressive();
                    Log.d(LOG_TAG, "format: " + formatName + ", mimeType: " + mimeType + ", isProgressive: " + isProgressive);

                    if (formatName.equals("jpeg")
                            && isProgressive) {
                        mPrintFilePath = Utils.convertFile(this, mPrintFilePath);
                    }
                } else {
                    mPrintFilePath = Utils.convertFile(this, mPrintFilePath);
                }
            } else {
                mPrintFilePath = null;
            }
        }
        return mPrintFilePath;
    }

    private boolean isFilePrintEnabled(String path) {
        // Shows the matching error dialog itself before it returns false, so callers only need to
        // stop.
        if (path == null) {
            showDeviceErrorDialog(PocketPhotoManager.Error.NOT_SUPPORT_FILE);
            return false;
        }
        final long MEGABYTE = 1024L * 1024L;

        File file = new File(path);
        // Counts whole megabytes, rounded down: 10485759 bytes give 9 and pass, while 10485760
        // give 10 and are rejected. A missing file has length 0 and passes.
        long length = file.length()/MEGABYTE;
        Log.d(LOG_TAG, "isFilePrintEnabled: file length: " + file.length() + ", length: " + length);

        if (length >= 10) {
            showDeviceErrorDialog(PocketPhotoManager.Error.FILE_SIZE_OVER);
            return false;
        } else {
            return true;
        }
    }

    private void startTransfer() {
        BluetoothOppService oppServerService = PocketPhotoManager.getInstance().getOppServerService();
        // Refused with a busy toast while the OPP service is receiving a file.
        if (oppServerService != null && oppServerService.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
            DialogUtils.showToast(R.string.msg_state_busy);
            return;
        }

        String path = getPrintFilePath();
        if (path != null) {
            Log.d(LOG_TAG, "print path : " +  path);
            Log.d(LOG_TAG, "print paper option : " +  mPaperOption.isChecked());
            Log.d(LOG_TAG, "print paper option value : " +  (mPaperOption.isChecked() ? 1 : 0));
            Log.d(LOG_TAG, "print paper count : " + mCount);
            // The toggle, as 1 or 0, and the copy count are stored in PocketPhotoDoc just before
            // the transfer starts with the file URI.
            PocketPhotoDoc.getInstance().setTempPrintMode(mPaperOption.isChecked() ? 1 : 0);
            PocketPhotoDoc.getInstance().setTempMultiple(mCount);
            String uri = Uri.fromFile(new File(path)).toString();
            PocketPhotoManager.getInstance().startPhotoTransfer(uri);
            // Status, action button and screen flag change only when a path was found; a rejected
            // file leaves the screen in READY.
            isPrintStatus = PRINT_STATUS.ING;

            mPrintAction.setEnabled(false);
            displayPrintProgressLayer();
            // Keeps the screen on during the transfer. Completion, failure, disconnect and every
            // close path clear the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void enabledBluetooth() {
        // Once the adapter reaches STATE_ON, the print goes on with the saved device address
        // through checkConnect; any other reported state only shows a failure toast.
        super.enabledBluetooth(new IBluetoothStateListener() {
            @Override
            public void onBluetoothState (int state) {
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                        checkConnect(PocketPhotoDoc.getInstance().getPreferencesDeviceAddress());
                        break;
                    default:
                        DialogUtils.showToast(R.string.toast_msg_bluetooth_enabled_fail);
                        break;
                }
            }
        });
    }
    /** Bluetooth, USB 연결 상태, Print 상태 종료 */

    /** Simple Dialog Listener */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // The first three cases fall through into cancelFinish, logging each name on the way.
        switch (requestCode) {
            case Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_DEVICE_CONNECT_DIALOG");
            case Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_LOCATION_ENABLE_DIALOG");
            case Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG");
                cancelFinish();
                break;
            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_EVENT_OK_DIALOG");
                // Declining the event dialog still reads device info. OPP client models mark the
                // event as seen and open the auto-save setting; others get the firmware update
                // dialog.
                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object...result) {
                        boolean isResult = (Boolean)result[0];
                        if (!isResult) return;

                        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if(item != null) {
                            if(item.isOppClientModel()) {
                                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                                PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);
                                launchSettingSubMenuActivity(Define.VIEW_AUTO_SAVE_MODE_ID);
                            } else {
                                showFWUpdateDialog();
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        switch (requestCode) {
            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
                Log.d(LOG_TAG, "Neutral REQUEST_CODE_EVENT_OK_DIALOG");
                // Like the negative button for the event dialog, except that auto-save is switched
                // off and no settings screen opens.
                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object...result) {
                        boolean isResult = (Boolean)result[0];
                        if (!isResult) return;

                        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if(item != null) {
                            if(item.isOppClientModel()) {
                                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                                PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(false);
                                PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);
                            } else {
                                showFWUpdateDialog();
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_DEVICE_CONNECT_DIALOG");

                // Location Enable가 필요한 API Level에서만 체크
                LocationManager locationManager = (LocationManager)PrintActivity.this.getSystemService(LOCATION_SERVICE);
                // Location has to be enabled only above API level P; without a LocationManager the
                // check is skipped and device selection opens.
                if((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                        || locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    launchDeviceConnectActivity();
                } else {
                    showLocationEnablePopup();
                }
                break;
            case Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG:
                // The settings screen returns under this same code, and onActivityResult decides
                // whether to go on.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG);
                break;
            case Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG:
                enabledBluetooth();
                break;
            case Define.REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG:
            case Define.REQUEST_CODE_DEVICE_ERROR_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG || REQUEST_CODE_DEVICE_ERROR_DIALOG");
                cancelFinish();
                break;
            case Define.REQUEST_CODE_EVENT_NOT_OK_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_NOT_OK_DIALOG");
                // Only hides the event dialog state; the print screen stays open.
                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                break;
            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_OK_DIALOG");
                // Accepting enables auto-save and, for OPP client models with a new captured
                // image, pulls it at once.
                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object...result) {
                        boolean isResult = (Boolean)result[0];
                        if (!isResult) return;

                        DeviceModel item = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if(item != null) {
                            if(item.isOppClientModel()) {
                                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                                PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(true);
                                PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);

                                if (item.isCaptureImage() && !PocketPhotoDoc.getInstance().isCheckSameFile(item.getOppFileSize())) {
                                    requestImage();
                                }
                            } else {
                                showFWUpdateDialog();
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onCancelled(int requestCode) {
        // Dismissing a connect, location or Bluetooth dialog falls through to cancelFinish, just
        // like dismissing a disconnect or error dialog.
        switch (requestCode) {
            case Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG:
                Log.d(LOG_TAG, "Cancel REQUEST_CODE_DEVICE_CONNECT_DIALOG");
            case Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG:
                Log.d(LOG_TAG, "Cancel REQUEST_CODE_LOCATION_ENABLE_DIALOG");
            case Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG:
                Log.d(LOG_TAG, "Cancel REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG");
                cancelFinish();
                break;
            case Define.REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG:
            case Define.REQUEST_CODE_DEVICE_ERROR_DIALOG:
                Log.d(LOG_TAG, "Cancel REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG || REQUEST_CODE_DEVICE_ERROR_DIALOG");
                cancelFinish();
                break;
        }
    }
    /** Simple Dialog Listener 종료 */

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Observer Interface Listener */
    @Override
    public void update(Observable o, Object arg) {
        Log.d(LOG_TAG, "Observable update");
        Log.d(LOG_TAG, "arg: " + arg + ", Observable o: " + o.toString());
        // arg must be an Integer code from Define. A device-info update runs initialize again to
        // refresh the count controls, the toggle and the preview.
        int id = (Integer)arg;

        switch (id) {
            case Define.OBSERVERS_UPDATE_DEVICE_INFO:
                initialize();
                break;
        }
    }

    /**
     * Set when the activity object is built; shakes in the first 1000 ms after that are ignored.
     */
    long mSensorTime = System.currentTimeMillis();
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(LOG_TAG, "onSensorChanged: isPrintStatus: " + isPrintStatus);
        /** View Event Dialog, Print Status 점검 */
        if (isPrintStatus != PRINT_STATUS.READY) return;
        if (PocketPhotoDoc.getInstance().isViewEventDialog()) return;
        /** View Event Dialog, Print Status 점검 종료*/

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            long gabOfTime = (currentTime - lastSensorTime);

            // Readings closer together than CHECK_GAP are dropped and do not replace lastSensor.
            if(gabOfTime > CHECK_GAP) {
                lastSensorTime = currentTime;
                currentSensor[0] = event.values[0];
                currentSensor[1] = event.values[1];
                currentSensor[2] = event.values[2];

                float cuP = currentSensor[0] + currentSensor[1] + currentSensor[2];
                float laP = lastSensor[0] + lastSensor[1] + lastSensor[2];
                // For example, a 30-unit change in the summed axes over 100 ms gives 30 / 100 *
                // 10000 = 3000, which is above 2400 and counts as a shake.
                float speed = Math.abs(cuP - laP) / gabOfTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    // A shake prints only when shake printing is enabled in preferences and
                    // Bluetooth is on.
                    if(PocketPhotoDoc.getInstance().getPreferencesShakePrintEnabled()
                            && PocketPhotoManager.getInstance().isBluetoothStateOn()
                            && System.currentTimeMillis() - mSensorTime > 1000) {
                        Log.d(LOG_TAG, "is Shaking");

                        // With a connected device the print starts now. Otherwise a connection to
                        // the saved address starts and the print follows the device-info reply;
                        // with no saved address nothing happens.
                        if (PocketPhotoDoc.getInstance().getConnectDeviceItem() !=  null) {
                            startTransfer();
                        } else {
                            String mac = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
                            if (mac != null) {
                                isPrintSequence = true;
                                checkConnectDevice(mac);
                            }
                        }
                    }
                }

                // Stored after every accepted reading, shake or not, so the next comparison uses
                // this reading.
                lastSensor[0] = currentSensor[0];
                lastSensor[1] = currentSensor[1];
                lastSensor[2] = currentSensor[2];
            }
        }
    }
    /** Observer Interface Listener 종료 */

    @Override
    protected void update() {
    }

    @Override
    public void onFragmentLoad() {
    }

    @Override
    protected void onLoaderUpdate() {
    }
}
