/*
 * Hosts the photo editing screen. It loads one photo by id, places an edit fragment in the main
 * view, and drives bottom-sheet menus for filters, level correction, frames, letters, stickers,
 * text, brush, rotation, collage and QR codes. Each choice is forwarded to the fragment as a
 * direct call or an update bundle. Selection indices and level values are kept here, so the save
 * and filter checks can compare them with their defaults of 0 and 10. The finished image is
 * captured from the fragment and written to a file on a background task, then either returned to
 * the caller or passed to a print activity. Printing can start from the quick-print button, an NFC
 * tag carrying a MAC address, or a shake picked up by the accelerometer.
 */
package com.lge.media.lgpocketphoto;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lge.media.lgpocketphoto.adapter.FrameStripAdapter;
import com.lge.media.lgpocketphoto.adapter.ImageFilterStripAdapter;
import com.lge.media.lgpocketphoto.custom.dialog.BaseBottomSheetBehavior;
import com.lge.media.lgpocketphoto.custom.dialog.BehaviorManager;
import com.lge.media.lgpocketphoto.custom.dialog.BrushBehavior;
import com.lge.media.lgpocketphoto.custom.dialog.CollageFloatingActionMenu;
import com.lge.media.lgpocketphoto.custom.dialog.CorrectBehavior;
import com.lge.media.lgpocketphoto.custom.dialog.MenuBottomSheetBehavior;
import com.lge.media.lgpocketphoto.custom.dialog.StickerBehavior;
import com.lge.media.lgpocketphoto.custom.sticker.DrawableSticker;
import com.lge.media.lgpocketphoto.custom.sticker.StickerView;
import com.lge.media.lgpocketphoto.custom.sticker.TextSticker;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.nfc.ParsedNdefRecord;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IResultListener;
import com.lge.media.lgpocketphoto.utill.ImageFilterManager;
import com.lge.media.lgpocketphoto.utill.ImageMemCache;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.ProgressThreadTask;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.BaseFragment;
import com.lge.media.lgpocketphoto.view.EditFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for the bottom buttons, the receiver of three-button dialog callbacks
 * keyed by request code, and the accelerometer listener used for shake printing.
 */
public class EditActivity extends PocketPhotoBaseActivity implements View.OnClickListener,
        ISimpleDialogListener, ISimpleDialogCancelListener, SensorEventListener {
    private static final String LOG_TAG = "EditActivity";

    /**
     * Update code put into the fragment's update bundle by editInitCheck to ask the fragment to
     * reset every edit.
     */
    public static final int RUN_RESET = 1000;
    /**
     * Presentation kinds chosen in showEditMainMenu. HLIST shows a horizontal strip built from an
     * adapter. The others each open a dedicated sheet, except INPUT_TEXT, which launches the text
     * input screen instead.
     */
    public static final int CATEGORY_HLIST = 10;
    public static final int CATEGORY_LEVEL = 11;
    public static final int CATEGORY_STICKER = 12;
    public static final int CATEGORY_INPUT_TEXT = 13;
    public static final int CATEGORY_BRUSH = 14;
    public static final int CATEGORY_ROTATE = 15;

    /**
     * Owns every bottom sheet. Its hide() result tells callers whether a sheet was open, which
     * decides between closing that sheet and leaving the screen.
     */
    BehaviorManager mBehaviorManager;
    ViewGroup mBottomMenus;
    CollageFloatingActionMenu mCollageActionMenu;
    /**
     * Created in initialize and committed by setEditFragment. Nearly every edit helper below
     * returns early while it is null.
     */
    EditFragment mEditFragment;
    ImageFilterManager mFilterManager;
    ViewGroup mMainMenuSwitcher;
    ImageMemCache mMemCache;
    Button mQuickPrint;
    ViewGroup mSubMenuSwitcher;
    /**
     * Photo looked up from the shared document by mSelectPhotoID in onCreate.
     */
    private PhotoItem mPhotoItem;

    /**
     * Id of the photo being edited. It is read from the saved state first and from the launch
     * intent otherwise. A value of 0 makes onCreate finish with RESULT_CANCELED before anything
     * else is built.
     */
    public long mSelectPhotoID;
    /**
     * Index into the filter list. 0 counts as no filter in isEditCheck and filterClose.
     */
    public int mSelectFilterIndex = 0;
    /**
     * Frame and letter indices exclude each other: picking one in showHListBehavior resets the
     * other to 0, so only one of them is applied at a time.
     */
    public int mSelectFrameIndex = 0;
    /**
     * Level values start at 10, the value treated as unchanged. The level reset function,
     * filterLevelInit and editAllInit put them back to 10.
     */
    public int mLuminosityValue = 10;
    public int mContrastValue = 10;
    public int mSaturationValue = 10;
    /**
     * Last sticker category tab. It is reused when the sticker sheet reopens and when favorites
     * are refreshed.
     */
    public int mSelectStickerCategory = 0;
    /**
     * QR payload and format returned by the QR maker. A non-null payload marks the image as edited
     * in isEditCheck, and both values are passed back when the maker is launched again.
     */
    private String mQRData = null;
    private String mQRFormat = null;
    /**
     * Chosen letter template. While it is above 0, closing the letter menu by any route adds a
     * letter message sticker with the hint text.
     */
    private int mSelectLetterIndex = 0;

    /**
     * Bottom menu buttons. Adorn and frame carry a selected state, and their content description
     * gets the selected suffix while a sub menu is open, for accessibility.
     */
    View mViewAdorn;
    View mFilter;
    View mCorrect;
    View mFrame;
    View mQRCode;
    /**
     * Handles NFC taps that arrive while this screen is open. Collage mode, an open event dialog,
     * or an intent whose callActivity extra is print ends the method early. Otherwise the tag is
     * read, and it must carry a MAC record. A print is tried only when no USB connection or
     * Bluetooth send is active and Bluetooth is on.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);

        if(mEditFragment != null && mEditFragment.isCollageMode()) {
            return;
        }

        if(PocketPhotoDoc.getInstance().isViewEventDialog()) {
            return;
        }

        String str = intent.getStringExtra("callActivity");
        Log.d(LOG_TAG, "str: "  + str);

        if(str != null) {
            if (str.equals("print")) {
                return;
            }
        }

        HashMap<String, ParsedNdefRecord> map = mNfcManager.readNFC(intent);
        if(map == null) {
            return;
        }

        if(map.get("MAC") == null) {
            return;
        }

        String macAddress = map.get("MAC").toString();
        Log.d(LOG_TAG, "macAddress: "  + macAddress);

        if(!(PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.USB_CONNECTED)
                || PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.BLUETOOTH_SENDING))
                && PocketPhotoManager.getInstance().isBluetoothStateOn()) {
            Log.d(LOG_TAG, "is NFC");

            DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
            // Upper-casing both sides lets an address written in lower case on the tag match the
            // stored one. A tag for the already connected device prints at once, as an automatic
            // print.
            if(deviceModel != null && deviceModel.getAddress().toUpperCase().equals(macAddress.toUpperCase())) {
                sendEditResultToPrint(true);
            } else if(!isAutoPrinting){
                // Set before connecting so that a second tap or a shake does not start another
                // connection. The connection-fail branch of the receiver and both print paths
                // clear it again.
                isAutoPrinting = true;
                checkConnectDevice(macAddress);
            }
        }
    }

    /**
     * Builds the toolbar with its menu callback and resolves the photo id. It stores a Glide
     * request manager and the sticker descriptions in the shared document, finds the menu views,
     * and then calls initialize, which attaches listeners to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_main);

        ViewGroup toolBar = findViewById(R.id.toolBarLayer);
        setSupportActionBar(toolBar, new PocketPhotoToolBar.onToolBarMenuSelected() {
            @Override
            public void onSelect(int id) {
                // Both reset menu items ask the fragment to reset all edits through editInitCheck.
                if(id == R.id.id_menu_0 || id == R.id.id_menu_text) {
                    Log.d(LOG_TAG, "Click Init");
                    editInitCheck();
                } else if(id == R.id.id_home) {
                    if(mEditFragment == null || mEditFragment.isCollageMode()) {
                        collageBsdState(false);
                        return;
                    }

                    int hideType = hideBehavior();

                    mViewAdorn.setSelected(false);
                    mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                    mFrame.setSelected(false);
                    mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));

                    // A hide type other than HIDE_TYPE_NULL means a sheet was open. For a main
                    // sheet, the open menu gets its closing step first: the filter preview is
                    // settled, brush mode is left, or the letter message sticker is added. Then
                    // the buttons reappear and the menu type is cleared.
                    if(hideType != BehaviorManager.HIDE_TYPE_NULL) {
                        if(hideType == BehaviorManager.HIDE_TYPE_MAIN) {
                            if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_FILTER)
                                    || mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_LEVEL)) {
                                filterClose();
                            } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_BRUSH)) {
                                changeBrushMode(false);
                            } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_LETTER)
                                    && mSelectLetterIndex > 0) {
                                addLetterMsgSticker(null, Utils.getString(R.string.input_msg_hint));
                            }
                        }
                        mQuickPrint.setVisibility(View.VISIBLE);
                        mBottomMenus.setVisibility(View.VISIBLE);
                        mBehaviorManager.getMenuBottomSheetBehavior().setType(BaseBottomSheetBehavior.TYPE_NULL);
                        return;
                    }

                    // With nothing open, unsaved edits bring up the save dialog, whose buttons are
                    // handled in the dialog callbacks. Without edits the screen closes as
                    // cancelled.
                    if(isEditCheck()) {
                        showSaveImageDialog();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        });
        setActionBarColor(Utils.getColor(R.color.black));
        setStatusBarColor(this, Utils.getColor(R.color.black));
        updateAppPos(this);

        // The saved id takes priority over the intent, so the same photo reloads after the
        // activity is recreated.
        if(savedInstanceState != null) {
            mSelectPhotoID = savedInstanceState.getLong("photo_id");
        } else {
            mSelectPhotoID = getIntent().getLongExtra("photo_id", 0);
        }

        if(mSelectPhotoID == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Log.d(LOG_TAG, "mSelectPhotoID: "  + mSelectPhotoID);

        RequestManager glide = Glide.with(this);
        // The shared document keeps this screen's Glide request manager, so code outside this
        // class can load images tied to this activity.
        PocketPhotoDoc.getInstance().setEditGlideRequestManager(glide);
        PocketPhotoDoc.getInstance().initStickerDescItems();
        mPhotoItem = PocketPhotoDoc.getInstance().getPhotoItems(mSelectPhotoID);
        Log.d(LOG_TAG, "mPhotoItem: "  + mPhotoItem.getPath());
        mQuickPrint = findViewById(R.id.id_quick_print);
        mMainMenuSwitcher = findViewById(R.id.id_main_menus);
        mSubMenuSwitcher = findViewById(R.id.id_sub_menus);
        mBottomMenus = findViewById(R.id.id_menus);
        mViewAdorn = findViewById(R.id.id_adorn);
        mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
        mFilter = findViewById(R.id.id_filter);
        mFilter.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_filter)));
        mCorrect = findViewById(R.id.id_correct);
        mCorrect.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_correct)));
        mFrame = findViewById(R.id.id_frame);
        mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
        mQRCode = findViewById(R.id.id_qr_code);
        mQRCode.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_qr_code)));

        // initialize must run after the findViewById calls above, because it sets click listeners
        // on these views and hands the menu containers to the BehaviorManager.
        initialize();

        setTitle(R.string.desc_edit_title);
    }

    /**
     * Only the photo id is kept. Filter, level, frame and QR values start again from their
     * defaults after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("photo_id", mSelectPhotoID);
    }

    /**
     * Binds the service, registers the connection receiver and enables the sensor. onStop undoes
     * the receiver and sensor, while the service stays bound until onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart");

        doBindService();
        registerReceiver();
        sensorEnabled(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop");

        sensorDisabled(this);
        unregisterReceiver();
    }

    /**
     * On the first visit, shown by the preference being false, the coach-mark screen is launched.
     * On later visits outside collage mode, the app position is refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume");

        if(!PocketPhotoDoc.getInstance().getPreferencesEditViewFirstRun()) {
            launchCoachMarkActivity(Define.VIEW_COACH_MARK_EDIT_ID);
        } else if(mEditFragment != null && !mEditFragment.isCollageMode()) {
            updateAppPos(this);
        } else if(mEditFragment != null && mEditFragment.isCollageMode()) {

        }

    }

    /**
     * Drains mRunnableQueue, which onActivityResult fills. Each queued runnable starts on its own
     * thread and posts its real work back to the UI thread. Without storage permission the queue
     * is kept and a permission request is made, so the results wait for a later resume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.d(LOG_TAG, "onResumeFragments");

        if(isEnabledExStoragePermission()) {
            for (Runnable runnable : mRunnableQueue) {
                new Thread(runnable).start();
            }
            mRunnableQueue.clear();
        } else {
            checkExStoragePermission();
        }
    }

    /**
     * The collage action menu is hidden without animation and any progress dialog is dismissed, so
     * neither stays on screen while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause");

        if(mCollageActionMenu != null) {
            mCollageActionMenu.hide(false);
        }

        dismissProgressDialog();
    }

    /**
     * Puts the selection fields back to their defaults, unbinds the service, and releases the
     * collage menu, filter cache and behavior manager. It also finalizes the fragment in the main
     * view and clears Glide's memory cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");

        mSelectFilterIndex = 0;
        mSelectFrameIndex = 0;
        mLuminosityValue = 10;
        mContrastValue = 10;
        mSaturationValue = 10;
        mSelectStickerCategory = 0;
        mQRData = null;
        mQRFormat = null;
        mSelectLetterIndex = 0;
        mEditTextSticker = null;

        doUnbindService();

        if(mCollageActionMenu != null) {
            mCollageActionMenu.destroy();
            mCollageActionMenu = null;
        }

        if(mFilterManager != null) {
            mFilterManager.clearMemCache();
            mFilterManager = null;
        }

        if(mBehaviorManager != null) {
            mBehaviorManager.finalize();
            mBehaviorManager = null;
        }

        FragmentManager manager = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment)manager.findFragmentById(R.id.id_main_view);
        if(fragment != null) {
            fragment.finalize();
        }
        // Memory cleansing
        Glide.get(this).clearMemory();
    }

    /**
     * Back is ignored while the share service is receiving a file. An open collage action menu
     * takes the press first. After that it follows the same steps as the toolbar home item: close
     * an open sheet, otherwise save or finish, and in collage mode close the collage.
     */
    @Override
    public void onBackPressed() {
        BluetoothOppService oppServerService = PocketPhotoManager.getInstance().getOppServerService();
        if (oppServerService != null && oppServerService.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
            return;
        }
        if(mCollageActionMenu.hide(true)) {
            return;
        }
        Log.d(LOG_TAG, "mEditFragment: " + mEditFragment);
        Log.d(LOG_TAG, "mEditFragment.isCollageMode(): " + mEditFragment.isCollageMode());

        if(mEditFragment != null && !mEditFragment.isCollageMode()) {
            int hideType = hideBehavior();

            mViewAdorn.setSelected(false);
            mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
            mFrame.setSelected(false);
            mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));

            if(hideType != BehaviorManager.HIDE_TYPE_NULL) {
                if(hideType == BehaviorManager.HIDE_TYPE_MAIN) {
                    if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_FILTER)
                            || mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_LEVEL)) {
                        filterClose();
                    } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_BRUSH)) {
                        changeBrushMode(false);
                    } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_LETTER)
                            && mSelectLetterIndex > 0) {
                        addLetterMsgSticker(null, Utils.getString(R.string.input_msg_hint));
                    }
                }
                mBehaviorManager.getMenuBottomSheetBehavior().setType(BaseBottomSheetBehavior.TYPE_NULL);
                return;
            }

            if(isEditCheck()) {
                showSaveImageDialog();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            collageBsdState(false);
        }
    }

    /**
     * Refreshes the app position outside collage mode, then acts on the request code. Device
     * connect, QR, gallery and text input results are queued in mRunnableQueue instead of running
     * at once, so they run only after onResumeFragments confirms storage permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");

        if(mEditFragment != null && !mEditFragment.isCollageMode()) {
            updateAppPos(this);
        }

        if (requestCode == Define.REQUEST_CODE_DEVICE_CONNECT) {
            if (resultCode == RESULT_OK) {
                mRunnableQueue.add(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // The address chosen on the connect screen goes to checkConnect.
                                // That method prints if a device is already connected and starts a
                                // connection otherwise.
                                String address = data.getStringExtra("result_select_mac_address");

                                checkConnect(address);
                            }
                        });
                    }
                });
            }
        } else if (requestCode == Define.REQUEST_CODE_PRINT) {
            // The print screen returns its temporary file path in the value extra. On success the
            // file is moved to the license file location and that path is returned to this
            // screen's caller. On any other result the temporary file is deleted.
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("value");
                File oldPath = Utils.moveFile(new File(path), Utils.getPocketPhotoLicenseFile());

                String licensePath = oldPath.toString();
                sendResultAndFinish(licensePath);
            } else {
                String path = data.getStringExtra("value");
                Utils.deleteFile(new File(path));
            }
        } else if (requestCode == Define.REQUEST_CODE_MAKE_QR_CODE) {
            if (resultCode == RESULT_OK) {
                mRunnableQueue.add(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                String strQRCodeData = data.getStringExtra("result_qr_code");
                                String format = data.getStringExtra("result_qr_code_format");
                                String size = data.getStringExtra("result_qr_code_size");

                                // The QR code is regenerated only when the payload changed.
                                // Example: stored abc and new abc returns without work; stored
                                // null and new null also returns; stored null and new abc stores
                                // it and generates the code.
                                if(mQRData != null) {
                                    if(mQRData.equals(strQRCodeData)) return;
                                } else {
                                    if(strQRCodeData == null) return;
                                }

                                mQRData = strQRCodeData;
                                mQRFormat = format;
                                sendQRCode(mQRData, size);
                            }
                        });
                    }
                });

            }
        } else if (requestCode == Define.REQUEST_CODE_GALLERY) {
            if (resultCode == RESULT_OK) {
                mRunnableQueue.add(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // Collage mode is switched on before the picked photo is added.
                                // The gallery is launched from the collage action menu's add-image
                                // item for a specific cell.
                                displayCollageMode(true);

                                addImageToCollage(data);
                            }
                        });
                    }
                });

            }
        } else if (requestCode == Define.REQUEST_CODE_INPUT_TEXT) {
            if (resultCode == RESULT_OK) {
                mRunnableQueue.add(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                String mInputStr = data.getStringExtra("result_input_text");

                                // A non-null mEditTextSticker means the input screen was opened to
                                // edit an existing text sticker, so that sticker's text is
                                // replaced. Otherwise a new text sticker is added.
                                if(mEditTextSticker != null) {
                                    replaceTextSticker(mInputStr);
                                } else {
                                    addTextSticker(mInputStr);
                                }

                                Log.d(LOG_TAG, "mInputStr: " + mInputStr);
                            }
                        });
                    }
                });
            } else {
                // A cancelled input clears the sticker being edited, so the next input result
                // creates a new sticker instead of replacing an old one.
                mEditTextSticker = null;
            }
        } else if (requestCode == Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG) {
            // After returning from the location settings screen on API levels above P, the device
            // connect screen opens only if GPS is now enabled. On older levels nothing happens
            // here.
            LocationManager locationStatus = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (locationStatus != null && locationStatus.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    launchDeviceConnectActivity();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the per-screen helpers in dependency order. The memory cache feeds the filter
     * manager, and the edit fragment gets that filter manager before setEditFragment commits it.
     * Brush preferences are reset to size 9, alpha 255 and sample 0 on every call, so brush
     * settings do not carry over between editing sessions.
     */
    @Override
    protected void initialize() {
        Log.d(LOG_TAG, "initialize");
        // A fresh screen has no automatic print in progress, so NFC and shake printing can start a
        // connection.
        isAutoPrinting = false;

        mSensor = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mSensorTypeAccel = mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mMemCache = new ImageMemCache(this);
        mFilterManager = new ImageFilterManager(this, mMemCache);

        mEditFragment = new EditFragment();
        mEditFragment.setFilterManager(mFilterManager);

        mBehaviorManager = new BehaviorManager(this);
        mBehaviorManager.initialize(mMainMenuSwitcher, mSubMenuSwitcher);

        mCollageActionMenu = new CollageFloatingActionMenu(this);
        mCollageActionMenu.build();

        mQuickPrint.setOnClickListener(this);
        mViewAdorn.setOnClickListener(this);
        mFilter.setOnClickListener(this);
        mCorrect.setOnClickListener(this);
        mFrame.setOnClickListener(this);
        mQRCode.setOnClickListener(this);

        PocketPhotoDoc.getInstance().savePreferencesBrushSize(9);
        PocketPhotoDoc.getInstance().savePreferencesBrushAlpha(255);
        PocketPhotoDoc.getInstance().savePreferencesBrushSample(0);

        setEditFragment();
    }

    /**
     * Refreshes the fragment in the main view and disables quick print while the share service is
     * receiving a file, the same state in which back presses are ignored.
     */
    @Override
    protected void update() {
        Log.d(LOG_TAG, "update");
        FragmentManager manager = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment)manager.findFragmentById(R.id.id_main_view);
        if(fragment != null) {
            fragment.update();
        }

        if(mQuickPrint != null) {
            BluetoothOppService oppServerService = PocketPhotoManager.getInstance().getOppServerService();
            if(oppServerService != null && oppServerService.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
                mQuickPrint.setEnabled(false);
            } else {
                mQuickPrint.setEnabled(true);
            }
        }
    }

    @Override
    protected void onLoaderUpdate() {

    }

    @Override
    public void onFragmentLoad() {
        update();
    }

    /**
     * Every click first clears the adorn and frame selection. Adorn and frame open sub menus that
     * select their own button again, filter and correct open main sheets, and the QR button
     * launches the maker.
     */
    @Override
    public void onClick(View view) {
        mViewAdorn.setSelected(false);
        mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
        mFrame.setSelected(false);
        mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));

        switch (view.getId()) {
            case R.id.id_quick_print:
                mViewAdorn.setSelected(false);
                mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                mFrame.setSelected(false);
                mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));

                // Quick print closes any open sheet with the same per-menu closing steps as back,
                // so the filter preview and brush mode are settled before the image is captured.
                int hideType = hideBehavior();
                Log.d(LOG_TAG, "sendEditResultToPrint hideType: " + hideType);
                if(hideType != BehaviorManager.HIDE_TYPE_NULL) {
                    if(hideType == BehaviorManager.HIDE_TYPE_MAIN) {
                        if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_FILTER)
                                || mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_LEVEL)) {
                            filterClose();
                        } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_BRUSH)) {
                            changeBrushMode(false);
                        } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_LETTER)
                                && mSelectLetterIndex > 0) {
                            addLetterMsgSticker(null, Utils.getString(R.string.input_msg_hint));
                        }
                    }
                    mBehaviorManager.getMenuBottomSheetBehavior().setType(BaseBottomSheetBehavior.TYPE_NULL);
                }

                // Without Bluetooth, a dialog asks the user to turn it on. Its positive button
                // leads to enabledBluetooth, which resumes checkConnect with the saved address
                // once the adapter is on.
                if(!isBluetoothStateOn()) {
                    showBluetoothEnabledDialog();
                    return;
                }
                // The last saved device address is used, so quick print reuses the most recent
                // printer without asking.
                checkConnect(PocketPhotoDoc.getInstance().getPreferencesDeviceAddress());
                break;
            case R.id.id_adorn:
                showEditSubMenu(BaseBottomSheetBehavior.TYPE_DECO);
                break;
            case R.id.id_filter:
                showEditMainMenu(BaseBottomSheetBehavior.TYPE_FILTER);
                break;
            case R.id.id_correct:
                showEditMainMenu(BaseBottomSheetBehavior.TYPE_LEVEL);
                break;
            case R.id.id_frame:
                showEditSubMenu(BaseBottomSheetBehavior.TYPE_SUB_FRAME);
                break;
            case R.id.id_qr_code:
                launchMakeQRCode();
                break;
        }
    }

    /**
     * Listens for the app's own connect, disconnect, fail and USB broadcasts. It is registered in
     * onStart and removed in onStop, so it only runs while the screen is visible.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.USB_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED");
        registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * When a device connects, the progress dialog closes and the pending print continues. For
     * SPP-capable models the device info is fetched first, and only a successful fetch sends it on
     * and prints with the current isAutoPrinting flag and OPP checking. Disconnects are only
     * logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED".equals(action)) {
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_CONNECTED");
                dismissProgressDialog();

                if (PocketPhotoDoc.getInstance().isSppSupportModel()) {
                    requestDeviceInfo(new IResultListener() {
                        @Override
                        public void onResult(Object... items) {
                            boolean result = (boolean) items[0];

                            if (result) {
                                sendDeviceInfo();
                                sendEditResultToPrint(isAutoPrinting, true);
                            }

                        }
                    });
                } else {
                    sendEditResultToPrint(true);
                }
            } else if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED".equals(action)) {
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_DISCONNECTED");
            } else if ("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL".equals(action)
                    || "com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL".equals(action)) {
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_CONNECTED_FAIL");
                dismissProgressDialog();
                PocketPhotoManager.getInstance().cancelConnectDevice(EditActivity.this);

                // A failed connection shows the connect dialog only for a manual attempt.
                // Automatic attempts from NFC or shake fail silently, and the flag is cleared
                // either way so the next attempt can start.
                if(!isAutoPrinting) {
                    showConnectDeviceDialog();
                }
                isAutoPrinting = false;
            }
        }
    };

    /**
     * With no connected device, a connection to the address is started, and the print continues
     * from the receiver once it connects. With a device connected, the print starts at once:
     * isAuto is false for SPP-capable models and true otherwise.
     */
    private void checkConnect(String address) {
        if (PocketPhotoDoc.getInstance().getConnectDeviceItem() == null) {
            checkConnectDevice(address);
        } else {
            if (PocketPhotoDoc.getInstance().isSppSupportModel()) {
                sendEditResultToPrint(false);
            } else {
                sendEditResultToPrint(true);
            }
        }
    }


    /**
     * Replaces whatever fragment is already in the main view, or adds one to an empty container,
     * then records the edit view as the current app position.
     */
    private void setEditFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if(fragmentManager.findFragmentById(R.id.id_main_view) != null) {
            transaction.replace(R.id.id_main_view, mEditFragment);
        } else {
            transaction.add(R.id.id_main_view, mEditFragment);
        }

        transaction.commit();

        updateAppPos(this, Define.VIEW_EDIT_ID);
    }

    private Fragment getCurrentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        return manager.findFragmentById(R.id.id_main_view) ;
    }

    /**
     * The BehaviorManager reports whether the sub menu is now shown. On true the matching adorn or
     * frame button is marked selected with the selected suffix in its description; on false both
     * lose their selection. A pick inside the sub menu clears the selection and opens the main
     * sheet for that id.
     */
    private void showEditSubMenu(int category) {
        if(mBehaviorManager.showSubMenuBehavior(category, new BehaviorManager.onSubMenuSelectListener() {
            @Override
            public void onSelect(int id) {
                mViewAdorn.setSelected(false);
                mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                mFrame.setSelected(false);
                mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));

                showEditMainMenu(id);
            }
        })) {
            if(category == BaseBottomSheetBehavior.TYPE_DECO) {
                mViewAdorn.setSelected(true);
                mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)) + Utils.getString(R.string.desc_selected));
                mFrame.setSelected(false);
                mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
            } else if(category == BaseBottomSheetBehavior.TYPE_SUB_FRAME) {
                mViewAdorn.setSelected(false);
                mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                mFrame.setSelected(true);
                mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)) + Utils.getString(R.string.desc_selected));
            }
        } else {
            mViewAdorn.setSelected(false);
            mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
            mFrame.setSelected(false);
            mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
        }
    }

    /**
     * Hides quick print and the bottom buttons, then maps the menu id to how it is shown. Filter,
     * frame and letter strips build an adapter and start at the stored index. The collage strip
     * adds quick-compare and edge function ids and starts at 0. Every other id opens a dedicated
     * sheet.
     */
    private void showEditMainMenu(int id) {
        mViewAdorn.setSelected(false);
        mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
        mFrame.setSelected(false);
        mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
        mQuickPrint.setVisibility(View.INVISIBLE);
        mBottomMenus.setVisibility(View.INVISIBLE);

        int showType = CATEGORY_HLIST;
        RecyclerView.Adapter adapter = null;
        int dataList[] = null;
        int selectIndex = 0;
        switch (id) {
            case BaseBottomSheetBehavior.TYPE_FILTER:
                adapter = new ImageFilterStripAdapter(this, R.layout.row_image_filter, mFilterManager, mFilterManager.getFilterList());
                selectIndex = mSelectFilterIndex;
                break;
            case BaseBottomSheetBehavior.TYPE_FRAME:
                adapter = new FrameStripAdapter(this, R.layout.row_photo_thumb, PocketPhotoDoc.getInstance().getFrameList());
                selectIndex = mSelectFrameIndex;
                break;
            case BaseBottomSheetBehavior.TYPE_LETTER:
                adapter = new FrameStripAdapter(this, R.layout.row_photo_thumb, PocketPhotoDoc.getInstance().getLetterList());
                selectIndex = mSelectLetterIndex;
                break;
            case BaseBottomSheetBehavior.TYPE_COLLAGE:
                adapter = new FrameStripAdapter(this, R.layout.row_collage_thumb, PocketPhotoDoc.getInstance().getCollageList());
                dataList = new int[] {MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG, MenuBottomSheetBehavior.TYPE_FUNC_COLLAGE_EDGE};
                break;
            case BaseBottomSheetBehavior.TYPE_ROTATE:
                showType = CATEGORY_ROTATE;
                break;
            case BaseBottomSheetBehavior.TYPE_LEVEL:
                showType = CATEGORY_LEVEL;
                break;
            case BaseBottomSheetBehavior.TYPE_STICKER:
                showType = CATEGORY_STICKER;
                break;
            case BaseBottomSheetBehavior.TYPE_TEXT:
                showType = CATEGORY_INPUT_TEXT;
                break;
            case BaseBottomSheetBehavior.TYPE_BRUSH:
                showType = CATEGORY_BRUSH;
                break;
        }

        if(showType == CATEGORY_HLIST) {
            showHListBehavior(id, adapter, dataList, selectIndex);
        } else if (showType == CATEGORY_LEVEL) {
            showLevelBehavior();
        } else if (showType == CATEGORY_STICKER) {
            showStickerBehavior();
        } else if (showType == CATEGORY_INPUT_TEXT) {
            // Text skips the sheets entirely: any open sheet is hidden and the input screen opens
            // with no starting text and the fragment's current orientation.
            hideBehavior();
            launchInputTextActivity(null, mEditFragment.getCurrentOrientation());
        } else if (showType == CATEGORY_BRUSH) {
            // Brush mode is switched on in the fragment before its sheet appears, so drawing is
            // possible while the sheet is open.
            changeBrushMode(true);
            showBrushBehavior();
        } else if (showType == CATEGORY_ROTATE) {
            showRotateBehavior();
        }
    }

    /**
     * Routes strip selections by the sheet type fixed when the sheet was opened, and handles the
     * sheet's function buttons. Close and set share one path that finishes whichever menu is
     * checked and then hides the sheet.
     */
    private void showHListBehavior(final int type, RecyclerView.Adapter adapter, int[] dataList, int selIndex) {
        mBehaviorManager.showHListBehavior(type, adapter, dataList, selIndex
                , new MenuBottomSheetBehavior.onDialogEventListener() {
            @Override
            public void onSelectItem(int idx) {
                if(type == BaseBottomSheetBehavior.TYPE_FILTER) {
                    mSelectFilterIndex = idx;
                    // The filter index is re-sent together with the current level values, because
                    // changeFilterAndLevel always applies both.
                    changeFilterAndLevel();
                } else if(type == BaseBottomSheetBehavior.TYPE_FRAME) {
                    mSelectFrameIndex = idx;
                    mSelectLetterIndex = 0;
                    changeFrame(type, idx);
                } else if(type == BaseBottomSheetBehavior.TYPE_COLLAGE) {
                    changeTemplate(idx);
                } else if(type == BaseBottomSheetBehavior.TYPE_ROTATE) {
                    rotateTemplate(idx);
                } else if(type == BaseBottomSheetBehavior.TYPE_LETTER) {
                    mSelectLetterIndex = idx;
                    mSelectFrameIndex = 0;
                    changeFrame(type, idx);
                }
            }

            @Override
            public void onFunctionCall(int type) {

                switch (type) {
                    case MenuBottomSheetBehavior.TYPE_FUNC_CLOSE:
                    case MenuBottomSheetBehavior.TYPE_FUNC_SET:
                        if (mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_FILTER)) {
                            filterClose();
                        } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_COLLAGE)) {
                            hideBehavior();
                            mViewAdorn.setSelected(false);
                            mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                            mFrame.setSelected(false);
                            mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
                            displayCollageMode(false);
                            mEditFragment.closeCollage(true);
                            mBehaviorManager.getMenuBottomSheetBehavior().setType(BaseBottomSheetBehavior.TYPE_NULL);
                        } else if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_LETTER)
                                && mSelectLetterIndex > 0) {
                            addLetterMsgSticker(null, Utils.getString(R.string.input_msg_hint));
                        }

                        hideBehavior();

                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TOGGLE:
                        // In collage mode the list is toggled but quick print stays hidden, so the
                        // method returns before the visibility update below.
                        if(mBehaviorManager.isCheckMenu(BaseBottomSheetBehavior.TYPE_COLLAGE)) {
                            mBehaviorManager.toggleListViewVisible();
                            return;
                        }
                        if(mBehaviorManager.toggleListViewVisible()) {
                            mQuickPrint.setVisibility(View.VISIBLE);
                        } else {
                            mQuickPrint.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Pressing quick compare shows the original image. isLongTabing then makes
                    // dispatchTouchEvent swallow non-release touches inside the main menu area
                    // until the press is cleared.
                    case MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG:
                        compareOriginal(true);
                        isLongTabing = true;
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG_CLEAR:
                        compareOriginal(false);
                        isLongTabing = false;
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_COLLAGE_ENABLED:
                        collageBsdState(true);
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_COLLAGE_UNENABLED:
                        collageBsdState(false);
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_COLLAGE_EDGE:
                        changeCollageEdge();
                        break;
                }
            }
        });
    }

    /**
     * Opens the correction sheet with the current luminosity, contrast and saturation. Each slider
     * change stores its value by tab and re-renders filter and levels together, so the filter
     * choice is kept.
     */
    private void showLevelBehavior() {
        mBehaviorManager.showLevelBehavior(mLuminosityValue, mContrastValue, mSaturationValue
                , new MenuBottomSheetBehavior.onDialogEventListener() {
            @Override
            public void onSelectItem(int idx) {
            }

            @Override
            public void onFunctionCall(int type) {

                switch (type) {
                    case MenuBottomSheetBehavior.TYPE_FUNC_CLOSE:
                    case MenuBottomSheetBehavior.TYPE_FUNC_SET:
                        filterClose();
                        hideBehavior();
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TOGGLE:
                        if(mBehaviorManager.toggleListViewVisible()) {
                            mQuickPrint.setVisibility(View.VISIBLE);
                        } else {
                            mQuickPrint.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG:
                        Log.d(LOG_TAG, "TYPE_FUNC_QUICK_ORG");
                        compareOriginal(true);
                        isLongTabing = true;
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG_CLEAR:
                        Log.d(LOG_TAG, "TYPE_FUNC_QUICK_ORG_CLEAR");
                        compareOriginal(false);
                        isLongTabing = false;
                        break;
                    // Reset puts all three levels back to 10, resets the sliders in the sheet, and
                    // re-renders so the preview matches.
                    case MenuBottomSheetBehavior.TYPE_FUNC_LEVEL_RESET:
                        Log.d(LOG_TAG, "TYPE_FUNC_LEVEL_RESET");
                        mLuminosityValue = 10;
                        mContrastValue = 10;
                        mSaturationValue = 10;
                        mBehaviorManager.resetLevel();
                        changeFilterAndLevel();
                        break;
                }
            }
        }, new CorrectBehavior.onLevelChangeListener() {
            @Override
            public void onChange(int tab, int value) {
                if (tab == CorrectBehavior.TYPE_LUMINOSITY) {
                    mLuminosityValue = value;
                } else if (tab == CorrectBehavior.TYPE_CONTRAST) {
                    mContrastValue = value;
                } else if (tab == CorrectBehavior.TYPE_SATURATION) {
                    mSaturationValue = value;
                }
                changeFilterAndLevel();
            }
        });
    }

    /**
     * Opens the sticker sheet on the last category with the document's sticker items. A category
     * pick is remembered for the next opening.
     */
    private void showStickerBehavior() {
        mBehaviorManager.showStickerBehavior(mSelectStickerCategory
                , PocketPhotoDoc.getInstance().getEditItems(BaseBottomSheetBehavior.TYPE_STICKER)
                , new MenuBottomSheetBehavior.onDialogEventListener() {
            @Override
            public void onSelectItem(int idx) {
                mSelectStickerCategory = idx;
                mBehaviorManager.stickerCategorySelect(idx);
            }

            @Override
            public void onFunctionCall(int type) {
                switch (type) {
                    case MenuBottomSheetBehavior.TYPE_FUNC_CLOSE:
                    case MenuBottomSheetBehavior.TYPE_FUNC_SET:
                        hideBehavior();
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TOGGLE:
                        if(mBehaviorManager.toggleListViewVisible()) {
                            mQuickPrint.setVisibility(View.VISIBLE);
                        } else {
                            mQuickPrint.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        }, new StickerBehavior.onSelectStickerListener() {
            @Override
            public void onSelect(int stickerId, String stickerKey) {
                Log.d(LOG_TAG, "select res id: " + stickerId + ", res: " + stickerKey);
                // A chosen sticker is added through the fragment and the sheet closes at once, so
                // each pick adds exactly one sticker.
                addSticker(stickerId, stickerKey);
                hideBehavior();
            }
        });
    }

    /**
     * Toggles the sticker's resource name in the saved favorites set: a name already present is
     * removed, an absent one is added. The set is saved back and the sticker sheet refreshes for
     * the current category.
     */
    public void updateFavoritesStickerBehavior(final DrawableSticker sticker) {
        Set<String> favoritesStickerSets = PocketPhotoDoc.getInstance().getPreferencesFavoritesStickerList();
        String stickerKey = sticker.getResName();

        if(favoritesStickerSets.contains(stickerKey)) {
            favoritesStickerSets.remove(stickerKey);
        } else {
            favoritesStickerSets.add(stickerKey);
        }

        PocketPhotoDoc.getInstance().savePreferencesFavoritesStickerList(favoritesStickerSets);
        mBehaviorManager.updateFavoritesStickerBehavior(mSelectStickerCategory);
    }

    /**
     * Rotation sheet. Each pick sends a rotate update to the fragment through rotateTemplate, and
     * the sheet stays open until close or set.
     */
    private void showRotateBehavior() {
        mBehaviorManager.showRotateBehavior(new MenuBottomSheetBehavior.onDialogEventListener() {
            @Override
            public void onSelectItem(int idx) {
                rotateTemplate(idx);
            }

            @Override
            public void onFunctionCall(int type) {
                switch (type) {
                    case MenuBottomSheetBehavior.TYPE_FUNC_CLOSE:
                    case MenuBottomSheetBehavior.TYPE_FUNC_SET:
                        hideBehavior();
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TOGGLE:
                        if(mBehaviorManager.toggleListViewVisible()) {
                            mQuickPrint.setVisibility(View.VISIBLE);
                        } else {
                            mQuickPrint.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens an opacity sheet for the current drawable sticker. Each index from the sheet is
     * applied directly as the sticker's alpha and the sticker view is redrawn.
     */
    public void showAlphaControlBehavior(final StickerView stickerView) {
        final DrawableSticker sticker = (DrawableSticker)stickerView.getCurrentSticker();
        mBehaviorManager.showAlphaControlBehavior(sticker.getAlpha(), new MenuBottomSheetBehavior.onDialogEventListener() {

            @Override
            public void onSelectItem(int idx) {
                sticker.setAlpha(idx);
                stickerView.invalidate();
            }

            @Override
            public void onFunctionCall(int type) {
                switch (type) {
                    case MenuBottomSheetBehavior.TYPE_FUNC_CLOSE:
                    case MenuBottomSheetBehavior.TYPE_FUNC_SET:
                        hideBehavior();
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TOGGLE:
                        if(mBehaviorManager.toggleListViewVisible()) {
                            mQuickPrint.setVisibility(View.VISIBLE);
                        } else {
                            mQuickPrint.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }

        });
    }

    /**
     * Remembers the current text sticker so the input result replaces its text instead of adding a
     * new sticker. Its current text and hint start the input screen.
     */
    public void showTextStickerEditor(final StickerView stickerView) {
        mEditTextSticker = (TextSticker)stickerView.getCurrentSticker();

        launchInputTextActivity(mEditTextSticker.getText(), mEditTextSticker.getHint(), mEditFragment.getCurrentOrientation());
    }

    /**
     * Text sticker being edited through the input screen. It is cleared after a replace or a
     * cancelled input.
     */
    TextSticker mEditTextSticker;

    /**
     * Opens the text style sheet with the sticker's alpha, color index, style and alignment.
     * Selection indices carry either a color or an opacity. Function codes switch pages or change
     * alignment and typeface.
     */
    public void showTextStyleBehavior(final StickerView stickerView) {
        final TextSticker sticker = (TextSticker)stickerView.getCurrentSticker();

        mBehaviorManager.showTextStyleBehavior(sticker.getAlpha(), sticker.getColorIndex(), sticker.getTextStyle(), sticker.getTextAlign(), new MenuBottomSheetBehavior.onDialogEventListener() {

            @Override
            public void onSelectItem(int idx) {
                // Values from 400 up select a text color, lower values set the opacity
                if(idx >= 400) {
                    // Example: 403 gives color index 3. The alpha is read before setTextColor and
                    // set again after it, so the chosen opacity survives the color change.
                    int colorIndex = idx - 400;
                    sticker.setColorIndex(colorIndex);
                    int sampleAlpha = sticker.getAlpha();
                    sticker.setTextColor(PocketPhotoDoc.getInstance().getTextSampleColor(colorIndex));
                    sticker.setAlpha(sampleAlpha);

                    stickerView.invalidate();
                } else {
                    sticker.setAlpha(idx);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onFunctionCall(int type) {
                switch(type) {
                    case MenuBottomSheetBehavior.TYPE_FUNC_CLOSE:
                    case MenuBottomSheetBehavior.TYPE_FUNC_SET:
                        hideBehavior();
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TOGGLE:
                        if(mBehaviorManager.toggleListViewVisible()) {
                            mQuickPrint.setVisibility(View.VISIBLE);
                        } else {
                            mQuickPrint.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TEXT_STYLE:
                        Log.d(LOG_TAG, "TYPE_FUNC_TEXT_STYLE");
                        // 0 shows the style page and 1 the color page of the text sheet.
                        mBehaviorManager.textMenuChange(0);
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TEXT_COLOR:
                        Log.d(LOG_TAG, "TYPE_FUNC_TEXT_COLOR");
                        mBehaviorManager.textMenuChange(1);
                        break;
                    // Codes 100 to 102 set left, center and right alignment. Codes 200 and 201 set
                    // bold and italic.
                    case 100:
                        Log.d(LOG_TAG, "ALIGN_LEFT");
                        changeAlign(sticker, Layout.Alignment.ALIGN_NORMAL);
                        break;
                    case 101:
                        Log.d(LOG_TAG, "ALIGN_CENTER");
                        changeAlign(sticker, Layout.Alignment.ALIGN_CENTER);
                        break;
                    case 102:
                        Log.d(LOG_TAG, "ALIGN_RIGHT");
                        changeAlign(sticker, Layout.Alignment.ALIGN_OPPOSITE);
                        break;
                    case 200:
                        Log.d(LOG_TAG, "BOLD");
                        changeTypeface(sticker, Typeface.BOLD);
                        break;
                    case 201:
                        Log.d(LOG_TAG, "ITALIC");
                        changeTypeface(sticker, Typeface.ITALIC);
                        break;
                }
            }

            // Style and alignment both go through resizeText before the redraw, so the sticker's
            // text layout is recomputed for the new setting.
            void changeTypeface(TextSticker sticker, int textStyle) {
                sticker.setTextStyle(textStyle);

                sticker.resizeText();
                stickerView.invalidate();
            }

            void changeAlign(TextSticker sticker, Layout.Alignment align) {
                sticker.setTextAlign(align);

                sticker.resizeText();
                stickerView.invalidate();
            }

        });
    }

    /**
     * Brush sheet. Selections are saved as brush preferences and the fragment is told which one
     * changed. Close and set leave brush mode. Back and brush toggle switch the sheet's brush
     * page, and eraser clears the drawing.
     */
    private void showBrushBehavior() {
        mBehaviorManager.showBrushBehavior(new MenuBottomSheetBehavior.onDialogEventListener() {
            @Override
            public void onSelectItem(int idx) {
                // 300..399 select the brush size, 400 and up the color sample, lower values the alpha
                if(idx >= BrushBehavior.TYPE_STYLE && idx < BrushBehavior.TYPE_SAMPLE) {
                    // Example: an idx two steps above TYPE_STYLE gives size 2*2+3 = 7. Three steps
                    // gives 9, the default set in initialize.
                    int size = (idx - BrushBehavior.TYPE_STYLE) * 2 + 3;
                    Log.d(LOG_TAG, "brush size: " + size);
                    PocketPhotoDoc.getInstance().savePreferencesBrushSize(size);
                    changeBrushSize();
                } else if(idx >= BrushBehavior.TYPE_SAMPLE) {
                    // The sample index is the offset above TYPE_SAMPLE, so TYPE_SAMPLE itself
                    // selects sample 0, the default.
                    int sampleIndex = idx - BrushBehavior.TYPE_SAMPLE;
                    Log.d(LOG_TAG, "sampleIndex: " + sampleIndex);
                    PocketPhotoDoc.getInstance().savePreferencesBrushSample(sampleIndex);
                    changeBrushSample();
                } else {
                    Log.d(LOG_TAG, "alpha: " + idx);
                    PocketPhotoDoc.getInstance().savePreferencesBrushAlpha(idx);
                    changeBrushAlpha();
                }
            }

            @Override
            public void onFunctionCall(int type) {
                switch (type) {
                    case MenuBottomSheetBehavior.TYPE_FUNC_SET:
                    case MenuBottomSheetBehavior.TYPE_FUNC_CLOSE:
                        // Hiding the sheet also ends brush mode in the fragment, so drawing stops
                        // when the sheet closes.
                        hideBehavior();
                        changeBrushMode(false);
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_BACK:
                    case MenuBottomSheetBehavior.TYPE_FUNC_BRUSH_TOGGLE:
                        Log.d(LOG_TAG, "TYPE_FUNC_BRUSH_TOGGLE");
                        mBehaviorManager.brushMenuToggle();
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_TOGGLE:
                        if(mBehaviorManager.toggleListViewVisible()) {
                            mQuickPrint.setVisibility(View.VISIBLE);
                        } else {
                            mQuickPrint.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case MenuBottomSheetBehavior.TYPE_FUNC_BRUSH_ERASER:
                        Log.d(LOG_TAG, "TYPE_FUNC_BRUSH_ERASER");
                        brushClear();
                        break;
                }
            }
        });
    }

    /**
     * Shows the floating action menu for one collage cell. Add image opens the gallery for that
     * cell, and the result comes back through onActivityResult. Rotate and delete act on the cell
     * at once through the fragment.
     */
    public void showCollageMenu(final int collageIndex, final View view, boolean isEmpty) {
        mCollageActionMenu.show(collageIndex, view, isEmpty, true, new CollageFloatingActionMenu.onSubMenuClickListener() {
            @Override
            public void onClick(int pos, int tag) {
                switch (tag) {
                    case CollageFloatingActionMenu.TAG_TYPE_ADD_IMAGE:
                        Log.d(LOG_TAG, "index : " + pos + ", Select TAG_TYPE_ADD_IMAGE");
                        launchGalleryActivity(pos);
                        break;
                    case CollageFloatingActionMenu.TAG_TYPE_ROTATE:
                        Log.d(LOG_TAG, "index : " + pos + ", Select TAG_TYPE_ROTATE");
                        rotateCollage(pos);
                        break;
                    case CollageFloatingActionMenu.TAG_TYPE_DELETE:
                        Log.d(LOG_TAG, "index : " + pos + ", Select TAG_TYPE_DELETE");
                        deleteCollage(pos);
                        break;
                }
            }
        });
    }

    /**
     * Any open sheet is closed, and the current payload and format are passed so the maker can
     * start from the existing code.
     */
    public void launchMakeQRCode() {
        hideBehavior();
        launchMakeQrCodeActivity(mQRData, mQRFormat);
    }

    /**
     * Clearing the payload means isEditCheck no longer counts the QR code as an edit, and the next
     * non-null QR result always regenerates.
     */
    public void clearQRCode() {
        hideBehavior();
        mQRData = null;
        mQRFormat = null;
    }

    /**
     * Restores the bottom buttons and quick print, then returns the BehaviorManager's hide type.
     * Callers treat HIDE_TYPE_NULL as nothing having been open.
     */
    public int hideBehavior() {
        mQuickPrint.setVisibility(View.VISIBLE);
        mBottomMenus.setVisibility(View.VISIBLE);
        return mBehaviorManager.hide();
    }

    public void hideFloatingActionMenu(boolean useAni) {
        mCollageActionMenu.hide(useAni);
    }

    /**
     * Sends RUN_RESET in an update bundle. The fragment performs the actual reset.
     */
    private void editInitCheck() {
        if(mEditFragment == null) return;

        Bundle bundle = new Bundle();
        bundle.putInt("update_code", RUN_RESET);
        mEditFragment.requestResultUpdate(bundle);
    }

    /**
     * Puts only the filter and levels back to their defaults. Frame, letter, sticker and QR state
     * are left as they are.
     */
    public void filterLevelInit() {
        mSelectFilterIndex = 0;
        mLuminosityValue = 10;
        mContrastValue = 10;
        mSaturationValue = 10;
    }

    /**
     * Puts every selection held here back to its default, makes the bottom buttons visible and
     * resets all sheets.
     */
    public void editAllInit() {
        mQuickPrint.setVisibility(View.VISIBLE);
        mBottomMenus.setVisibility(View.VISIBLE);
        mSelectFilterIndex = 0;
        mSelectFrameIndex = 0;
        mLuminosityValue = 10;
        mContrastValue = 10;
        mSaturationValue = 10;
        mSelectStickerCategory = 0;
        mQRData = null;
        mQRFormat = null;
        mSelectLetterIndex = 0;
        mBehaviorManager.reset();
    }

    /**
     * Called when the filter or level sheet closes. Only when the filter is 0 and all three levels
     * are 10 does the fragment return to the original image; otherwise the applied preview stays.
     */
    public void filterClose() {
        if(mSelectFilterIndex == 0
                && mLuminosityValue == 10
                && mContrastValue == 10
                && mSaturationValue == 10) {

            mEditFragment.returnOriginal();
        }
    }

    public void editCollageInit() {
        mBehaviorManager.reset();
    }

    private void compareOriginal(boolean isShow) {
        if(mEditFragment == null) return;

        if(isShow) {
            mEditFragment.compareOriginal(true);
        } else {
            mEditFragment.compareOriginal(false);
        }
    }

    private void sendQRCode(String strQRCodeData, String size) {
        Log.d(LOG_TAG, "sendQRCode code: " + strQRCodeData);
        if(mEditFragment == null) return;

        mEditFragment.generateQRCode(strQRCodeData, size);
    }

    /**
     * Packs the filter index and the three level values into one update bundle. Example: filter 2
     * with luminosity 12 sends filter id 2 and the level array {12, 10, 10}.
     */
    private void changeFilterAndLevel() {
        Log.d(LOG_TAG, "changeFilterAndLevel");
        if(mEditFragment == null) return;

        Bundle bundle = new Bundle();
        bundle.putInt("update_code", BaseBottomSheetBehavior.TYPE_FILTER);
        bundle.putInt("edit_change_filter_id", mSelectFilterIndex);
        bundle.putIntArray("edit_change_level", new int[]{mLuminosityValue, mContrastValue, mSaturationValue});

        mEditFragment.requestResultUpdate(bundle);
    }

    private void changeFrame(int category, int index) {
        Log.d(LOG_TAG, "changeFrame: index: " + index);

        if(mEditFragment == null) return;

        mEditFragment.changeFrame(category, index);
    }

    /**
     * The floating cell menu is hidden before the template changes, since its cell position no
     * longer applies to the new layout.
     */
    private void changeTemplate(int index) {
        Log.d(LOG_TAG, "changeTemplate: index: " + index);
        if(mEditFragment == null) return;
        if(mCollageActionMenu != null) {
            mCollageActionMenu.hide(false);
        }
        mEditFragment.changeTemplate(index);
    }

    /**
     * Sends the rotation index as a TYPE_ROTATE update bundle for the fragment to apply.
     */
    private void rotateTemplate(int index) {
        Log.d(LOG_TAG, "rotateTemplate: index: " + index);
        if(mEditFragment == null) return;

        Bundle bundle = new Bundle();
        bundle.putInt("update_code", BaseBottomSheetBehavior.TYPE_ROTATE);
        bundle.putInt("edit_rotate_template", index);
        mEditFragment.requestResultUpdate(bundle);
    }

    /**
     * Reads the picked photo id, 0 if absent, and the target cell, which falls back to
     * Define.DEFAULT_COLLAGE_INDEX, then adds the photo to that cell.
     */
    private void addImageToCollage(Intent data) {
        if(mEditFragment == null) return;

        long photoitemId = data.getLongExtra("result_photoitem_id", 0);
        int collageIndex = data.getIntExtra("result_collage_index", Define.DEFAULT_COLLAGE_INDEX);

        mEditFragment.addCollage(collageIndex, photoitemId);
    }

    private void rotateCollage(int index) {
        if(mEditFragment == null) return;

        mEditFragment.rotateCollage(index);
    }

    private void deleteCollage(int index) {
        if(mEditFragment == null) return;

        mEditFragment.deleteCollage(index);
    }

    /**
     * Opening enters collage mode and starts the collage in the fragment. Closing hides the
     * floating menu. If the collage changed, the close dialog decides what happens; otherwise the
     * collage closes with closeCollage(false) and the normal buttons return.
     */
    private void collageBsdState(boolean isOpen) {
        if(mEditFragment == null) return;

        if(isOpen) {
            displayCollageMode(true);
            mEditFragment.startCollage();
        } else {
            if(mCollageActionMenu != null) {
                mCollageActionMenu.hide(false);
            }
            if(mEditFragment.isCollageChange()) {
                showRequestCloseCollageDialog();
            } else {
                hideBehavior();
                mViewAdorn.setSelected(false);
                mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                mFrame.setSelected(false);
                mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
                displayCollageMode(false);
                mEditFragment.closeCollage(false);
                mBehaviorManager.getMenuBottomSheetBehavior().setType(BaseBottomSheetBehavior.TYPE_NULL);
            }
        }
    }

    /**
     * Switches the toolbar and bottom controls between collage and normal mode. Collage mode hides
     * the reset item, quick print and bottom menus, and updates the title and the home
     * description; normal mode restores them.
     */
    private void displayCollageMode(boolean isDisplay) {
        if(isDisplay) {
            setMenuVisibility(R.id.id_menu_0, View.INVISIBLE);
            setMenuDescription(R.id.id_home, Utils.getString(R.string.frame_collage) + Utils.getString(R.string.desc_com_window) + " " + Utils.getString(R.string.desc_com_close));
            setActivityTitle(Utils.getString(R.string.frame_collage));
            setTitle(R.string.desc_edit_collage_title);
            mQuickPrint.setVisibility(View.INVISIBLE);
            mBottomMenus.setVisibility(View.INVISIBLE);
        } else {
            setMenuVisibility(R.id.id_menu_0, View.VISIBLE);
            setMenuDescription(R.id.id_home, Utils.getString(R.string.desc_edit_close_btn));
            setActivityTitle(Utils.getString(R.string.edit));
            setTitle(R.string.desc_edit_title);
            mQuickPrint.setVisibility(View.VISIBLE);
            mBottomMenus.setVisibility(View.VISIBLE);
        }
    }

    private void changeCollageEdge() {
        if(mEditFragment == null) return;

        mEditFragment.changeCollageEdge();
    }

    /**
     * Turns brush drawing on or off in the fragment. The close paths of brush sheets, back and
     * home all call it with false.
     */
    private void changeBrushMode(boolean isSet) {
        if(mEditFragment == null) return;

        if(isSet) {
            mEditFragment.startBrushMode();
        } else {
            mEditFragment.closeBrushMode();
        }
    }

    private void brushClear() {
        if(mEditFragment == null) return;

        mEditFragment.brushClear();
    }

    /**
     * The number tells the fragment which saved brush preference changed: 0 size, 1 alpha, 2
     * sample.
     */
    private void changeBrushSize() {
        if(mEditFragment == null) return;

        mEditFragment.changeBrushStatus(0);
    }

    private void changeBrushAlpha() {
        if(mEditFragment == null) return;

        mEditFragment.changeBrushStatus(1);
    }

    private void changeBrushSample() {
        if(mEditFragment == null) return;

        mEditFragment.changeBrushStatus(2);
    }

    private void addSticker(int stickerId, String stickerKey) {
        if(mEditFragment == null) return;

        mEditFragment.addSticker(stickerId, stickerKey);
    }

    private void addTextSticker(String text) {
        addTextSticker(text, null);
    }

    private void addTextSticker(String text, String hint) {
        if(mEditFragment == null) return;

        mEditFragment.addTextSticker(text, hint);
    }

    private void addLetterMsgSticker(String text, String hint) {
        if(mEditFragment == null) return;

        mEditFragment.addLetterMsgSticker(text, hint);
    }

    /**
     * Replaces the text of the sticker stored by showTextStickerEditor, then clears it so later
     * input results add new stickers.
     */
    private void replaceTextSticker(String text) {
        mEditFragment.replaceTextSticker(mEditTextSticker, text);
        mEditTextSticker = null;
    }

    /**
     * True while quick compare is held. It is set and cleared by the strip and level sheets'
     * quick-compare function codes.
     */
    private boolean isLongTabing = false;

    /**
     * Consumes touches that land inside the main menu area during quick compare, except ACTION_UP,
     * which passes through so the release still reaches the views. It returns false at once when
     * no compare is active.
     */
    private boolean LongTabInTouchCheck(MotionEvent ev) {
        if (!isLongTabing) return false;

        if(ev.getAction() == MotionEvent.ACTION_UP)  {
            return false;
        }

        Rect mViewRect = new Rect();
        mMainMenuSwitcher.getGlobalVisibleRect(mViewRect);

        if (mViewRect.contains(((int) ev.getX()), (int) ev.getY())) {
            return true;
        }
        return false;
    }

    /**
     * The image counts as edited if any value held here differs from its default (QR set, filter,
     * frame or letter nonzero, any level not 10), or if the fragment reports its own edits.
     */
    private boolean isEditCheck() {
        if(mQRData != null
                        || mSelectFilterIndex != 0
                        || mSelectFrameIndex != 0
                        || mLuminosityValue != 10
                        || mContrastValue != 10
                        || mSaturationValue != 10
                        || mSelectLetterIndex != 0) {
            return true;
        }

        return mEditFragment != null && mEditFragment.isEditCheck();
    }

    /**
     * Guards both capture paths, so only one save or print runs at a time. Shake printing also
     * checks it before starting.
     */
    private boolean mImageProcessing = false;
    /**
     * Time the last capture finished. Shakes within 1000 ms of it are ignored, so the motion after
     * a print does not trigger another.
     */
    long mSensorTime = System.currentTimeMillis();

    /**
     * Captures the edited image and saves it to the license file on a background task, then
     * returns the path and finishes. The guard is set before capturing and cleared on every exit:
     * no capture, not enough storage, or the end of the task.
     */
    private void sendEditResultToFinish() {
        if(mEditFragment == null) return;

        if(mImageProcessing) return;
        mImageProcessing = true;

        System.gc();
        final Bitmap capture = mEditFragment.getCaptureEditImage();

        if(capture == null) {
            mImageProcessing = false;
            return;
        }
        // Saving goes ahead only if free internal storage exceeds the bitmap's size. Example: 50
        // MB free and a 24 MB bitmap passes, while 10 MB free shows the full-storage toast.
        long memorySize = Utils.getAvailableInternalMemorySize();
        long bitmapSize = Utils.sizeOfBitmap(capture);
        Log.d(LOG_TAG, "memorySize: " + memorySize + ", AvailableMemory: " + Utils.readableFileSize(memorySize));
        Log.d(LOG_TAG, "bitmapSize: " + bitmapSize + ", bitmapMemory: " + Utils.readableFileSize(bitmapSize));
        if(memorySize > bitmapSize) {
            new ProgressThreadTask().run(this, null, new ProgressThreadTask.OnTaskListener() {
                String path = null;

                @Override
                public void onData(Intent intent) throws Exception {
                    // 뷰에 보여지는 Bitmap 저장.
                    if(capture != null) {
                        path = Utils.savingBitmapFile(Utils.getPocketPhotoLicenseFile(), capture);
                        capture.recycle();
                    }
                }

                @Override
                public void onPost(Intent intent) {
                    // A null path means nothing was saved, so the failure toast is shown and the
                    // screen stays open.
                    if(path != null) {
                        sendResultAndFinish(path);
                    } else {
                        DialogUtils.showToast(R.string.toast_msg_pic_saved_fail);
                    }
                    mSensorTime = System.currentTimeMillis();
                    mImageProcessing = false;
                }
            });
        } else {
            DialogUtils.showToast(R.string.toast_msg_pic_saved_error_full_volume);
            mImageProcessing = false;
        }
    }

    /**
     * True while an automatic print from NFC or shake is connecting or capturing. It stops repeat
     * connections and silences the connect-failure dialog.
     */
    boolean isAutoPrinting = false;

    private void sendEditResultToPrint(boolean isAuto) {
        sendEditResultToPrint(isAuto, false);
    }

    /**
     * Same capture flow as the save path, but the image goes to a temporary file that is handed to
     * the print screen along with the auto and OPP-check flags. isAutoPrinting is cleared on every
     * exit, so the next automatic trigger can start.
     */
    private void sendEditResultToPrint(boolean isAuto, boolean isCheckOPP) {
        if(mEditFragment == null) return;

        if(mImageProcessing) return;
        mImageProcessing = true;

        System.gc();

        final Bitmap capture = mEditFragment.getCaptureEditImage();

        if(capture == null) {
            isAutoPrinting = false;
            mImageProcessing = false;
            return;
        }
        long memorySize = Utils.getAvailableInternalMemorySize();
        long bitmapSize = Utils.sizeOfBitmap(capture);
        Log.d(LOG_TAG, "memorySize: " + memorySize + ", AvailableMemory: " + Utils.readableFileSize(memorySize));
        Log.d(LOG_TAG, "bitmapSize: " + bitmapSize + ", bitmapMemory: " + Utils.readableFileSize(bitmapSize));
        if(memorySize > bitmapSize) {
            new ProgressThreadTask().run(this, null, new ProgressThreadTask.OnTaskListener() {
                String tempPath = null;

                @Override
                public void onData(Intent intent) throws Exception {
                    // 뷰에 보여지는 Bitmap 저장.
                    if(capture != null) {
                        tempPath = Utils.savingBitmapFile(Utils.getPocketPhotoLicenseTempFile(), capture);
                        capture.recycle();
                    }
                }

                @Override
                public void onPost(Intent intent) {
                    launchPrintActivity(tempPath, isAuto, isCheckOPP);
                    mSensorTime = System.currentTimeMillis();
                    isAutoPrinting = false;
                    mImageProcessing = false;
                }
            });
        } else {
            DialogUtils.showToast(R.string.toast_msg_pic_print_error_full_volume);
            isAutoPrinting = false;
            mImageProcessing = false;
        }
    }

    /**
     * Reports an unsupported image format without leaving the screen.
     */
    public void showNotSupportFormat() {
        showNotSupportFormatToast();
    }

    /**
     * Reports an unsupported format and closes the screen as cancelled.
     */
    public void finishNotSupportFormat() {
        showNotSupportFormat();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Three-button dialog for closing a changed collage. The neutral button closes it with
     * closeCollage(false) and the positive one with closeCollage(true). The negative button has no
     * case in onNegativeButtonClicked, so collage editing continues. Errors while showing the
     * dialog are swallowed.
     */
    private void showRequestCloseCollageDialog() {
        try {
            DialogUtils.showThreeBtnSimpleDialog(this, getSupportFragmentManager(),
                    Utils.getString(R.string.dialog_title_collage_edit_close),
                    Utils.getString(R.string.dialog_msg_collage_edit_close),
                    Utils.getString(R.string.cancel),
                    Utils.getString(R.string.apply_cancel),
                    Utils.getString(R.string.apply),
                    Define.REQUEST_CODE_COLLAGE_CLOSE_DIALOG);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Save prompt shown when leaving with edits. Negative only logs, so the user stays on the
     * screen. Neutral finishes as cancelled, positive saves and returns the image, and dismissing
     * the dialog finishes as cancelled.
     */
    private void showSaveImageDialog() {
        try {
            DialogUtils.showThreeBtnSimpleDialog(this, getSupportFragmentManager(),
                    Utils.getString(R.string.save),
                    Utils.getString(R.string.dialog_msg_edit_save_request),
                    Utils.getString(R.string.cancel),
                    Utils.getString(R.string.save_cancel),
                    Utils.getString(R.string.save),
                    Define.REQUEST_CODE_EDIT_SAVE_DIALOG);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns the saved image path in the value extra with RESULT_OK and closes the screen.
     */
    public void sendResultAndFinish(String path) {
        Log.d(LOG_TAG, "sendResultAndFinish(" + path + ")");

            Intent it = new Intent();
            it.putExtra("value", path);
            setResult(RESULT_OK, it);
            finish();
    }

    /**
     * Results from child activities wait here until onResumeFragments runs them with storage
     * permission granted.
     */
    private List<Runnable> mRunnableQueue = new ArrayList<>();

    /**
     * For the event dialog, the negative button fetches device info. An OPP-client device
     * dismisses the event dialog, marks the new feature as seen and opens the auto-save setting;
     * any other device gets the firmware update dialog.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        switch (requestCode) {
            case Define.REQUEST_CODE_EDIT_SAVE_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_EDIT_SAVE_DIALOG");

                break;
            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_EVENT_OK_DIALOG");

                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object... items) {
                        boolean result = (boolean) items[0];
                        if (result) {
                            DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                            if (deviceModel != null) {
                                if (deviceModel.isOppClientModel()) {
                                    PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                    PocketPhotoDoc.getInstance().setEventDialogFragment(null);

                                    PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);
                                    launchSettingSubMenuActivity(Define.VIEW_AUTO_SAVE_MODE_ID);
                                } else {
                                    showFWUpdateDialog();
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * The neutral collage choice closes without applying. The neutral event choice turns auto-save
     * off for OPP-client devices and offers a firmware update for others.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {
        switch (requestCode) {
            case Define.REQUEST_CODE_COLLAGE_CLOSE_DIALOG:
                hideBehavior();
                mViewAdorn.setSelected(false);
                mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                mFrame.setSelected(false);
                mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
                displayCollageMode(false);
                mEditFragment.closeCollage(false);
                mBehaviorManager.getMenuBottomSheetBehavior().setType(BaseBottomSheetBehavior.TYPE_NULL);
                break;
            case Define.REQUEST_CODE_EDIT_SAVE_DIALOG:
                Log.d(LOG_TAG, "Neutral REQUEST_CODE_EDIT_SAVE_DIALOG");

                setResult(RESULT_CANCELED);
                finish();
                break;
            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
                Log.d(LOG_TAG, "Neutral REQUEST_CODE_EVENT_OK_DIALOG");

                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object... items) {
                        boolean result = (boolean) items[0];
                        if (result) {
                            DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                            if (deviceModel != null) {
                                if (deviceModel.isOppClientModel()) {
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
                break;
        }
    }

    /**
     * The positive event choice turns auto-save on for OPP-client devices. If the device holds a
     * captured image whose file size is not already saved, it also requests that image.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case Define.REQUEST_CODE_COLLAGE_CLOSE_DIALOG:
                hideBehavior();
                mViewAdorn.setSelected(false);
                mViewAdorn.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_adorn)));
                mFrame.setSelected(false);
                mFrame.setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus, Utils.getString(R.string.edit_frame)));
                displayCollageMode(false);
                mEditFragment.closeCollage(true);
                mBehaviorManager.getMenuBottomSheetBehavior().setType(BaseBottomSheetBehavior.TYPE_NULL);
                break;
            case Define.REQUEST_CODE_EDIT_SAVE_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_EDIT_SAVE_DIALOG");

                sendEditResultToFinish();
                break;
            case Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG:
                enabledBluetooth();
                break;
            case Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_DEVICE_CONNECT_DIALOG");
                LocationManager locationStatus = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                // On API levels above P, device discovery goes ahead only with GPS on. Otherwise a
                // prompt leads to the location settings, and onActivityResult resumes the connect
                // screen after that.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (locationStatus != null && !locationStatus.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showLocationEnablePopup();
                        return;
                    }
                }

                launchDeviceConnectActivity();
                break;
            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_OK_DIALOG");

                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object... items) {
                        boolean result = (boolean) items[0];
                        if (result) {
                            DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                            if (deviceModel != null) {
                                if (deviceModel.isOppClientModel()) {
                                    PocketPhotoDoc.getInstance().setViewEventDialog(false);
                                    PocketPhotoDoc.getInstance().setEventDialogFragment(null);

                                    PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(true);
                                    PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);

                                    if(deviceModel.isCaptureImage()) {
                                        if(!PocketPhotoDoc.getInstance().isCheckSameFile(deviceModel.getOppFileSize())) {
                                            requestImage();
                                        }
                                    }
                                } else {
                                    showFWUpdateDialog();
                                }
                            }
                        }
                    }
                });
                break;
            case Define.REQUEST_CODE_EVENT_NOT_OK_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_NOT_OK_DIALOG");

                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                break;
            case Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG:
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG);
                break;
        }
    }

    /**
     * Dismissing the save prompt without a button leaves the screen as cancelled, the same as the
     * neutral button.
     */
    @Override
    public void onCancelled(int requestCode) {
        switch (requestCode) {
            case Define.REQUEST_CODE_EDIT_SAVE_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_EDIT_SAVE_DIALOG");
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Turns Bluetooth on and, once the adapter reports STATE_ON, refreshes the connected device
     * info and resumes the print with the saved address. Any other state shows a failure toast.
     */
    private void enabledBluetooth() {
        enabledBluetooth(new IBluetoothStateListener() {
            @Override
            public void onBluetoothState(int state) {
                if(state == BluetoothAdapter.STATE_ON) {

                    PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                    checkConnect(PocketPhotoDoc.getInstance().getPreferencesDeviceAddress());
                } else {
                    DialogUtils.showToast(R.string.toast_msg_bluetooth_enabled_fail);
                }
            }
        });
    }

    /**
     * The collage action menu checks first for a touch outside itself, then quick compare may
     * swallow touches over the menus. Only touches neither one consumes reach the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mCollageActionMenu.outsideTouchCheck(ev)) return true;

        if(LongTabInTouchCheck(ev)) return true;

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sampling state for shake detection: the time of the last sample and the last and current x,
     * y, z accelerometer readings.
     */
    private long lastSensorTime = 0;
    private float[] currentSensor = { 0, 0, 0 };
    private float[] lastSensor = { 0, 0, 0 };
    /**
     * Detects shakes only while the app position is the edit screen, no event dialog is shown and
     * collage mode is off. Readings are sampled at most once per CHECK_GAP milliseconds.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        if(PocketPhotoDoc.getInstance().getAppPos().equals(PocketPhotoDoc.APP_POS.EDIT)) {
            if(PocketPhotoDoc.getInstance().isViewEventDialog()) return;
            if(mEditFragment != null && mEditFragment.isCollageMode()) return;

            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long sensorTime = System.currentTimeMillis();

                long distanceSensorTime = sensorTime - lastSensorTime;

                if(distanceSensorTime > CHECK_GAP) {
                    lastSensorTime = sensorTime;
                    currentSensor[0] = sensorEvent.values[0];
                    currentSensor[1] = sensorEvent.values[1];
                    currentSensor[2] = sensorEvent.values[2];

                    // The speed is the change in the summed axes divided by the elapsed
                    // milliseconds, times 10000. Example: sums moving from 9.8 to 12.8 over 150 ms
                    // give 3 / 150 * 10000 = 200, which is then compared with CHECK_SPEED.
                    float speed = Math.abs((currentSensor[0] + currentSensor[1] + currentSensor[2]) - (lastSensor[0] + lastSensor[1] + lastSensor[2]))
                            / distanceSensorTime * 10000;

                    // A shake prints the current edit result
                    if (speed > CHECK_SPEED && PocketPhotoDoc.getInstance().getPreferencesShakePrintEnabled() && PocketPhotoManager.getInstance().isBluetoothStateOn() && (System.currentTimeMillis() - mSensorTime) > 1000 && !mImageProcessing) {
                        Log.e(LOG_TAG, "is Shaking");
                        // With a connected device the shake prints at once. Otherwise the saved
                        // address is connected first, unless an automatic print is already under
                        // way.
                        if(PocketPhotoDoc.getInstance().getConnectDeviceItem() != null) {
                            sendEditResultToPrint(true);
                        } else {
                            String address = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
                            if(address != null && !isAutoPrinting) {
                                isAutoPrinting = true;
                                checkConnect(address);
                            }
                        }
                    }

                    // The last reading is updated on every sample, shake or not, so each speed is
                    // measured against the previous sample only.
                    lastSensor[0] = currentSensor[0];
                    lastSensor[1] = currentSensor[1];
                    lastSensor[2] = currentSensor[2];
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
