/*
 * Hosts one settings sub-screen at a time in a single fragment container, choosing the fragment
 * from the app position id kept in the shared document singleton. A broadcast receiver turns
 * printer connection, response and failure broadcasts into calls that refresh device info, pull a
 * captured image for auto-save, or close the screen. Work that needs resumed fragments is queued
 * as runnables and drained in onResumeFragments. Firmware check, download, send and cancel calls
 * go to the manager singleton while the window keeps the screen on. Dialog button callbacks route
 * by request code to move between sub-menus or finish with a result.
 */
package com.lge.media.lgpocketphoto;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.lge.media.lgpocketphoto.custom.CheckableImageButton;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.nfc.ParsedNdefRecord;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IFWUpdateListener;
import com.lge.media.lgpocketphoto.utill.IResultListener;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.AutoSaveFragment;
import com.lge.media.lgpocketphoto.view.BaseFragment;
import com.lge.media.lgpocketphoto.view.BaseSettingSubFragment;
import com.lge.media.lgpocketphoto.view.BuyPaperFragment;
import com.lge.media.lgpocketphoto.view.FirmwareFragment;
import com.lge.media.lgpocketphoto.view.PrintModeFragment;
import com.lge.media.lgpocketphoto.view.SettingSubListTypeFragment;
import com.lge.media.lgpocketphoto.view.SettingSubWebViewTypeFragment;
import com.lge.media.lgpocketphoto.view.UsedGuideFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the simple-dialog listener interfaces so that dialogs shown through DialogUtils with
 * a request code report their positive, negative, neutral and cancel events back to the switches
 * at the end of this class.
 */
public class SettingSubMenuActivity extends PocketPhotoBaseActivity implements ISimpleDialogListener, ISimpleDialogCancelListener {
    protected static final String LOG_TAG = "SettingSubMenuActivity";
    /**
     * Runnables added here by initialize and onActivityResult run once, in order, in
     * onResumeFragments and are then cleared. Connection checks therefore start only after
     * fragment transactions have resumed.
     */
    private List<Runnable> mRunnableQueue = new ArrayList<Runnable>();
    /**
     * Starts at the device-info view. onCreate overwrites it from saved state or from the
     * "sub_menu_id" extra, and each go*Menu method reassigns it before calling initialize again.
     */
    private int mMenuId = Define.VIEW_DEVICE_INFO_ID;
    /**
     * Holds the firmware update status as an int; -1 means none. initialize passes the value to a
     * new FirmwareFragment only when it is not -1, and onCreate restores it only when the saved
     * menu id is the firmware view.
     */
    private int mFwStatusId = -1;
    /**
     * Snapshot of the document's Bluetooth-enabled flag, taken in onCreate.
     */
    private boolean isBluetoothEnabled = true;
    /**
     * Set when the connect callback has asked the device for an image for auto-save and has
     * skipped the usual device-info completion. update() finishes that completion later and then
     * clears the flag.
     */
    private boolean isRequestImage = false;
    /**
     * Receives the action strings added in registerReceiver; each branch below matches one or two
     * of them.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After a connection, device info is requested only when showEventDialog returns
            // false. When an event dialog is shown instead, its button handlers in
            // onPositive/Negative/NeutralButtonClicked make the request.
            if("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED".equals(action)) {
                dismissProgressDialog();
                if(!showEventDialog(SettingSubMenuActivity.this)) {
                    requestDeviceInfo(new IResultListener() {
                        @Override
                        public void onResult(Object... args) {
                            // The listener's first argument must be a Boolean success flag; a
                            // failed request stops here with no further event.
                            boolean isSuccess = (boolean) args[0];
                            if ( !isSuccess ) {
                                return;
                            }
                            sendDeviceInfo();

                            DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                            if ( deviceModel == null ) {
                                return;
                            }
                            // Auto-save branch: if auto-save is on and the device reports a
                            // captured image whose OPP file size does not match the stored file,
                            // the image is requested and the method returns early. For example,
                            // auto-save on, capture true and isCheckSameFile false leads to
                            // requestImage, isRequestImage = true and no completion event yet.
                            boolean isAutoSave = PocketPhotoDoc.getInstance().getPreferencesIsAutoSaveMode();
                            if ( isAutoSave ) {
                                boolean isCaptureImage = deviceModel.isCaptureImage();
                                if ( isCaptureImage ) {
                                    boolean isSameFile = PocketPhotoDoc.getInstance().isCheckSameFile(deviceModel.getOppFileSize());
                                    if ( !isSameFile ) {
                                        requestImage();
                                        isRequestImage = true;
                                        return;
                                    }
                                }
                            }
                            // Every other successful case counts as a completed GET_DEVICE_INFO,
                            // so in the device-info view a firmware check may start.
                            PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                            deviceResponseCompletedEvent(PocketPhotoManager.API_GET_DEVICE_INFO);
                        }
                    });
                }

            } else if("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED".equals(action)) {
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_DISCONNECTED");
                dismissProgressDialog();
                // The pending connection is cancelled before deviceDisconnectEvent decides whether
                // to close the screen or cancel a firmware update.
                PocketPhotoManager.getInstance().cancelConnectDevice(SettingSubMenuActivity.this);
                deviceDisconnectEvent();
            } else if ( "com.lge.media.lgpocketphoto.print.action.USB_CONNECTED".equals(action) || "com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED".equals(action)) {
                // USB state changes are not handled on this screen
            } else if ( "com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED".equals(action)) {
                PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                // Passes the API id from the "api_id" extra, defaulting to -1, so
                // deviceResponseCompletedEvent can pick a toast or a firmware check.
                int apiType = intent.getIntExtra("api_id", -1);
                deviceResponseCompletedEvent(apiType);
            } else if ( "com.lge.media.lgpocketphoto.print.action.RESPONSE_FAIL".equals(action)) {
                // A failed response only refreshes the device-info listeners;
                // deviceResponseFailEvent is not called from here.
                PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
            }  else if ( "com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL".equals(action) || "com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL".equals(action)) {
                dismissProgressDialog();
                Log.d(LOG_TAG, "ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL");
                // Shows the connect dialog again. Its positive button leads through the location
                // check to the device connect activity, and its negative or cancel event finishes
                // the screen.
                showConnectDeviceDialog();
            }
        }
    };

    /**
     * Handles NFC tag intents delivered to the running activity. They are acted on only in the
     * manual, print setting, firmware, print type, connect mode and power-off views, and never
     * while USB is connected or a Bluetooth search is running.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        if ( !(pos.getId() == Define.VIEW_MANUAL_ID ||
                pos.getId() == Define.VIEW_PRINT_SETTING_ID ||
                pos.getId() == Define.VIEW_FIRMWARE_VER_ID ||
                pos.getId() == Define.VIEW_PRINT_TYPE_ID ||
                pos.getId() == Define.VIEW_PRINT_CONNECT_MODE_ID ||
                pos.getId() == Define.VIEW_PRINT_POWER_OFF_ID)) {
            return;
        }

        if ( DataParseHelper.getInstance().isUSBConnected() ) {
            return;
        }
        if ( PocketPhotoManager.getInstance().hasManagerState(PocketPhotoManager.Status.BLUETOOTH_SEARCHING) ) {
            return;
        }

        // In the firmware view the tag is used only while the status is UPDATING. DOWNLOADING,
        // SENDING and every other status return without reading the tag.
        if ( pos.getId() == Define.VIEW_FIRMWARE_VER_ID ) {
            BaseFragment fragment = (BaseFragment) getCurrentFragment();
            FirmwareFragment.FW_UPDATE_STATUS status = ((FirmwareFragment) fragment).getFWUpdateStatus();
            if ( status == FirmwareFragment.FW_UPDATE_STATUS.DOWNLOADING || status == FirmwareFragment.FW_UPDATE_STATUS.SENDING ) {
                return;
            } else if ( status != FirmwareFragment.FW_UPDATE_STATUS.UPDATING ) {
                return;
            }
        }

        // readNFC returns the parsed records keyed by name; the tag must carry a "MAC" record,
        // whose toString value is used as the device address.
        HashMap<String, ParsedNdefRecord> hashMapResult = mNfcManager.readNFC(intent);
        if ( hashMapResult == null ) {
            return;
        }

        if(hashMapResult.get("MAC") == null ) {
            return;
        }
        String address = hashMapResult.get("MAC").toString();

        Log.d(LOG_TAG, "nfc address: " + address );
        // With Bluetooth off the tag is ignored, since no connection could be made.
        if ( PocketPhotoManager.getInstance().isBluetoothStateOn() ) {
            Log.d(LOG_TAG, "is NFC");
            DeviceModel saveDeviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
            // Addresses are compared after toUpperCase, so lower-case and upper-case forms of the
            // same address match. In that case the device already connected is only re-queried
            // instead of being reconnected.
            if ( saveDeviceModel != null && saveDeviceModel.getAddress().toUpperCase().equals(address.toUpperCase()) ) {
                requestDeviceInfo();
            } else {
                checkConnectDevice(address);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sub_menu_main);

        // Toolbar handler. Home finishes directly from the manual, buy-paper, license and terms
        // views and otherwise runs onBackPressed's per-view logic. The menu-text item opens the
        // country list only in the buy-paper view.
        PocketPhotoToolBar.onToolBarMenuSelected listener = new PocketPhotoToolBar.onToolBarMenuSelected() {
            @Override
            public void onSelect(int id) {
                PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
                switch (id) {
                    case R.id.id_home:
                        if( pos.getId() == Define.VIEW_MANUAL_ID || pos.getId() == Define.VIEW_BUY_PAPER_ID ||
                                pos.getId() == Define.VIEW_OPEN_SOURCE_LICENSE_ID ||
                                pos.getId() == Define.VIEW_TERMS_ID) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        } else {
                            SettingSubMenuActivity.this.onBackPressed();
                        }
                        break;
                    case R.id.id_menu_text:
                    {
                        if ( pos.getId() == Define.VIEW_BUY_PAPER_ID ) {
                            Log.d(LOG_TAG, "id_menu_0: 국가변경");
                            showCountryList();
                        }
                    }
                        break;
                }

            }
        };
        ViewGroup vg = (ViewGroup) findViewById(R.id.toolBarLayer);
        setSupportActionBar(vg, listener);

        setStatusBarColor(SettingSubMenuActivity.this, Utils.getColor(R.color.theme_light_color));

        // A recreated activity restores the menu id and, for the firmware view only, the firmware
        // status. A fresh launch takes the menu id from the intent, defaulting to device info, and
        // clears the status to -1.
        if ( savedInstanceState != null ) {
            mMenuId = savedInstanceState.getInt("setting_menu_id");
            if ( mMenuId == Define.VIEW_FIRMWARE_VER_ID ) {
                mFwStatusId = savedInstanceState.getInt("setting_fw_status_id");
            }
        } else {
            mMenuId = getIntent().getIntExtra("sub_menu_id", Define.VIEW_DEVICE_INFO_ID);
            mFwStatusId = -1;
        }
        // Records the menu id as the app position before initialize, because initialize and most
        // handlers here pick their behaviour from the app position, not from mMenuId.
        updateAppPos(this, mMenuId);

        isBluetoothEnabled = PocketPhotoDoc.getInstance().isBluetoothStateEnabled();

        // The fragment is set and connection work queued before the receiver starts delivering
        // events. The receiver is unregistered in onDestroy.
        initialize();
        registerReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("setting_menu_id", mMenuId);
        // In the firmware view the current fragment must be a FirmwareFragment. Its status is
        // stored as an int so initialize can give it to the recreated fragment as "status_id".
        if ( mMenuId == Define.VIEW_FIRMWARE_VER_ID ) {
            FirmwareFragment.FW_UPDATE_STATUS status = ((FirmwareFragment) getCurrentFragment()).getFWUpdateStatus();
            mFwStatusId = status.value();
            outState.putInt("setting_fw_status_id", mFwStatusId);
        }
    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();

        // Binds the service on every start; the matching unbind happens in onDestroy.
        doBindService();

    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause");
        super.onPause();
        // Any progress dialog is dropped when the screen loses the foreground.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();
    }

    /**
     * Sets the activity title to an accessibility description matching the current app position;
     * unknown positions get the generic settings title.
     */
    public void currentSettingSubMenuTitleForAccessibility() {
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        int stringId;
        switch (pos.getId()) {
            case Define.VIEW_DEVICE_INFO_ID:
                stringId = R.string.desc_setting_device_info_title;
                break;
            case Define.VIEW_PRINT_SETTING_ID:
                stringId = R.string.desc_setting_print_setting_title;
                break;
            case Define.VIEW_PRINT_TYPE_ID:
                stringId = R.string.desc_setting_print_mode_title;
                break;
            case Define.VIEW_PRINT_POWER_OFF_ID:
                stringId = R.string.desc_setting_power_off_title;
                break;
            case Define.VIEW_PRINT_CONNECT_MODE_ID:
                stringId = R.string.desc_setting_print_connect_mode_title;
                break;
            case Define.VIEW_FIRMWARE_VER_ID:
                stringId = R.string.desc_setting_fw_title;
                break;
            case Define.VIEW_AUTO_SAVE_MODE_ID:
                stringId = R.string.desc_setting_auto_save_mode_title;
                break;
            case Define.VIEW_BUY_PAPER_ID:
                stringId = R.string.desc_setting_buy_paper_title;
                break;
            case Define.VIEW_USED_MANUAL_ID:
                stringId = R.string.desc_setting_use_manual_title;
                break;
            case Define.VIEW_MANUAL_ID:
                stringId = R.string.desc_setting_manual_title;
                break;
            case Define.VIEW_TERMS_ID:
                stringId = R.string.desc_setting_terms_title;
                break;
            case Define.VIEW_OPEN_SOURCE_LICENSE_ID:
                stringId = R.string.desc_setting_license_title;
                break;
            case Define.VIEW_PRIVATE_INFO_PROTECT_ID:
                stringId = R.string.desc_setting_private_info_protect_title;
                break;
            default:
                stringId = R.string.desc_setting_title;
                break;
        }
        setTitle(stringId);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.d(LOG_TAG, "onResumeFragments");
        // Runs the queued runnables and then empties the list. A runnable must not add to
        // mRunnableQueue itself, because adding to an ArrayList during a for-each loop makes the
        // iterator throw.
        for(Runnable runnable: mRunnableQueue ) {
            runnable.run();
        }
        mRunnableQueue.clear();

        // Every fragment placed in the container is assumed to extend BaseSettingSubFragment, and
        // it is refreshed each time fragments resume.
        BaseSettingSubFragment fragment = (BaseSettingSubFragment) getCurrentFragment();
        fragment.update();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();

        doUnbindService();
        unregisterReceiver();

        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        int id = pos.getId();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the OPP service is receiving a file, so a transfer in progress
        // keeps the screen open.
        BluetoothOppService service = PocketPhotoManager.getInstance().getOppServerService();
        if ( service != null && service.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING) ) {
            return;
        }
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        // The manual and license views step back through the web view's history first, and finish
        // only when no history is left.
        if ( pos.getId() == Define.VIEW_MANUAL_ID || pos.getId() == Define.VIEW_OPEN_SOURCE_LICENSE_ID ) {
            WebView webView = ((SettingSubWebViewTypeFragment) getFragment()).getWebView();
            if ( webView.canGoBack() ) {
                webView.goBack();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else {
            // The print type and power-off views save the changed value when it differs from the
            // device, then return to the print setting list instead of finishing.
            if ( pos.getId() == Define.VIEW_PRINT_TYPE_ID) {
                checkPrintModeValue();
                goPrintSettingMenu();
            } else if (  pos.getId() == Define.VIEW_PRINT_POWER_OFF_ID) {
                checkPrintPowerOffValue();
                goPrintSettingMenu();
            }  else if (  pos.getId() == Define.VIEW_FIRMWARE_VER_ID) {
                // In the firmware view, when the fragment allows finishing, cancelFWUpdate chooses
                // between cancel, stop, going back to device info, or finishing, based on the
                // update status.
                boolean isFinish = checkFinishFragment();
                if ( isFinish ) {
                    cancelFWUpdate();
                }
            } else if ( pos.getId() == Define.VIEW_BUY_PAPER_ID) {
                // In the buy-paper view, when the fragment cannot finish, back closes the country
                // list instead.
                boolean isFinish = checkFinishFragment();
                if ( isFinish ) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    closeCountryList();
                }
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");
        // Puts the app position back to this screen's menu id before the result is handled,
        // because the branches below and the fragment forwarding read the app position.
        updateAppPos(SettingSubMenuActivity.this, mMenuId);

        if ( requestCode == Define.REQUEST_CODE_DEVICE_CONNECT ) {
            if ( resultCode == RESULT_OK ) {
                // A successful device pick is queued rather than run at once, so checkConnect runs
                // with the picked MAC address only after fragments resume. Cancelling the pick
                // finishes this screen.
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        String address = data.getStringExtra("result_select_mac_address");
                        checkConnect(address);
                    }
                });
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if ( requestCode == Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG ) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Back from the location settings, the connect activity opens only above Android P
            // with GPS enabled. On P and lower, or with GPS still off, the screen finishes as
            // cancelled.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                launchDeviceConnectActivity();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        // The manual and private-info web fragments receive the activity result as well, so their
        // own result handling still runs.
        if ( pos.getId() == Define.VIEW_MANUAL_ID || pos.getId() == Define.VIEW_PRIVATE_INFO_PROTECT_ID ) {
            SettingSubWebViewTypeFragment fragment = (SettingSubWebViewTypeFragment) getFragment();
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initialize() {
        Log.d(LOG_TAG, "initialize");
        BaseFragment fragment = null;
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        int id = pos.getId();
        switch (id) {
            case Define.VIEW_DEVICE_INFO_ID:
            case Define.VIEW_PRINT_SETTING_ID:
            {
                mRunnableQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        // If Bluetooth is off, the enable dialog is shown instead. Its positive
                        // button turns Bluetooth on and then connects, and its negative button
                        // finishes the screen.
                        boolean isEnable = isBluetoothStateOn();
                        if ( !isEnable ) {
                            showBluetoothEnabledDialog();
                            return;
                        }
                        // Connects to the address saved in preferences, or only re-queries device
                        // info if a device is already connected.
                        String address = PocketPhotoDoc.getInstance().getPreferencesDeviceAddress();
                        checkConnect(address);
                    }
                });
                fragment = new SettingSubListTypeFragment();
            }
                break;
            case Define.VIEW_AUTO_SAVE_MODE_ID:
                    fragment = new AutoSaveFragment();
                break;
            case Define.VIEW_MANUAL_ID:
            case Define.VIEW_TERMS_ID:
            case Define.VIEW_PRIVATE_INFO_PROTECT_ID:
            case Define.VIEW_OPEN_SOURCE_LICENSE_ID:
                    fragment = new SettingSubWebViewTypeFragment();
                break;
            case Define.VIEW_USED_MANUAL_ID:
                    fragment = new UsedGuideFragment();
                break;
            case Define.VIEW_BUY_PAPER_ID:
                    fragment = new BuyPaperFragment();
                break;
            case Define.VIEW_PRINT_POWER_OFF_ID:
            case Define.VIEW_PRINT_CONNECT_MODE_ID:
            {
                fragment = new SettingSubListTypeFragment();
            }
                break;
            case Define.VIEW_PRINT_TYPE_ID:
                    fragment = new PrintModeFragment();
                break;
            case Define.VIEW_FIRMWARE_VER_ID:
                    fragment = new FirmwareFragment();
                    // A restored firmware status is given to the new fragment through its
                    // arguments bundle under "status_id".
                    if ( mFwStatusId != -1 ) {
                        Bundle b = new Bundle();
                        b.putInt("status_id", mFwStatusId);
                        fragment.setArguments(b);
                    }
                break;
        }
        setFragment(fragment);
    }

    @Override
    protected void update() {
        // Completes the device-info event deferred by the auto-save image request, but only once
        // the inherited isAutoSaveDismiss flag is set. isRequestImage is cleared on every call, so
        // this completion runs at most once per request.
        if ( isRequestImage && isAutoSaveDismiss ) {
            PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
            deviceResponseCompletedEvent(PocketPhotoManager.API_GET_DEVICE_INFO);
        }
        isRequestImage = false;
    }

    @Override
    public void onFragmentLoad() {
        update();
    }

    @Override
    protected void onLoaderUpdate() {

    }

    private Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.id_main_view);
    }

    /**
     * Replaces the fragment when the container already holds one and adds it otherwise.
     * commitAllowingStateLoss lets the go*Menu methods and receiver callbacks swap fragments even
     * after instance state has been saved.
     */
    private void setFragment(BaseFragment fragment) {
        if ( fragment == null ) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if ( oldFragment != null ) {
            ft.replace(R.id.id_main_view, fragment);
        } else {
            ft.add(R.id.id_main_view, fragment);
        }
        ft.commitAllowingStateLoss();
    }

    public void registerReceiver() {
        // Registers exactly the eight actions that onReceive checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_PAIRED_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.BT_DEVICE_CONNECT_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.USB_CONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.USB_DISCONNECTED");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.RESPONSE_FAIL");
        filter.addAction("com.lge.media.lgpocketphoto.print.action.RESPONSE_COMPLETED");
        registerReceiver(mReceiver, filter);
    }

    public void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * With no connected device a connection is made to the given address; otherwise only device
     * info is requested again.
     */
    private void checkConnect(String address) {
        if(PocketPhotoDoc.getInstance().getConnectDeviceItem() == null) {
            checkConnectDevice(address);
        } else {
            requestDeviceInfo();
        }
    }

    /**
     * An empty container counts as finishable, so back can close the screen.
     */
    private boolean checkFinishFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if (fragment != null) {
            BaseSettingSubFragment subFragment = (BaseSettingSubFragment) fragment;
            return subFragment.checkFinish();
        }
        return true;
    }
    private Fragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_main_view);
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    /**
     * API levels above Jelly Bean open the NFC settings page directly; older ones open the general
     * wireless settings.
     */
    public void launchNFCSetting() {
        Intent intent = null;
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ) {
            intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        startActivity(intent);
    }

    /**
     * Opens the developer options settings page.
     */
    public void launchUSBSetting() {
        Intent intent = null;
        intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        startActivity(intent);
    }

    /**
     * Sends a print-mode change only when the fragment's selection differs from the connected
     * device's value. For example, device mode 1 and selection 2 call changePrintMode(2); with no
     * connected device nothing is sent.
     */
    private void checkPrintModeValue() {
        DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if ( deviceModel == null ) {
            return;
        }
        int value = deviceModel.getPrintMode();
        PrintModeFragment f = (PrintModeFragment) getFragment();
        int selectMode = f.getSelectMode();
        if ( value != selectMode ) {
            changePrintMode(selectMode);
        }
    }

    /**
     * Same check for the auto power-off time: the value is saved and sent only when the selection
     * differs from the device's current setting.
     */
    private void checkPrintPowerOffValue() {
        DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
        if ( deviceModel == null ) {
            return;
        }
        int value = deviceModel.getAutoTimeOff();
        SettingSubListTypeFragment f = (SettingSubListTypeFragment) getFragment();
        int selectTimeOff = f.getSelectTimeOff();
        if ( value != selectTimeOff ) {
            changePrintPowerOff(selectTimeOff);
        }
    }

    /**
     * The new value goes to preferences first, and sendDeviceInfo then sends it to the printer.
     * Success or failure comes back as a RESPONSE_COMPLETED or RESPONSE_FAIL broadcast.
     */
    public void changePrintMode(int value) {
        PocketPhotoDoc.getInstance().savePreferencesPrintMode(value);
        sendDeviceInfo();
    }

    public void changePrintPowerOff(int value) {
        PocketPhotoDoc.getInstance().savePreferencesAutotimeOff(value);
        sendDeviceInfo();
    }

    /**
     * Handler and pending runnable used to debounce the Bluetooth switch.
     */
    Handler mSwitchHandler = new Handler();
    Runnable mSwitchRunnable;

    /**
     * Each toggle cancels the pending runnable and schedules a new one 1000 ms later, so only the
     * last state within a second is applied. For example, on, off, on within one second gives a
     * single check with true, which does nothing if Bluetooth is already enabled.
     */
    private void delayTimerSwitchEvent(boolean isChecked) {
        mSwitchHandler.removeCallbacks(mSwitchRunnable);
        mSwitchRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "switchEnabledBluetooth: " + isChecked);
                boolean mode = PocketPhotoDoc.getInstance().isBluetoothStateEnabled();
                if ( mode != isChecked ) {
                    switchEnabledBluetooth(isChecked);
                }
            }
        };
        mSwitchHandler.postDelayed(mSwitchRunnable, 1000);
    }

    /**
     * The Bluetooth switch goes through the one-second debounce, while the shake-print switch is
     * saved at once.
     */
    public void launchSwitchSetting(int id, CheckableImageButton imageButton, boolean isChecked) {
        // 38: Bluetooth switch, 40: shake print switch
        switch (id) {
            case Define.VIEW_BLUETOOTH_ID:
                delayTimerSwitchEvent(isChecked);
                break;
            case Define.VIEW_SHAKE_PRINT_ID:
                switchEnabledShakePrint(isChecked);
                break;
        }
    }

    private void showCountryList() {
        // Only valid in the buy-paper view, where the container holds a BuyPaperFragment.
        BuyPaperFragment fragment = (BuyPaperFragment) getCurrentFragment();
        fragment.showCountryList();
    }

    private void closeCountryList() {
        BuyPaperFragment fragment = (BuyPaperFragment) getCurrentFragment();
        fragment.closeCountryList();
    }

    public void goDeviceInfoMenu() {
        // Returns to device info, rebuilding the fragment and queueing the connection check.
        // Device info is also requested at once when a device is already connected.
        mMenuId = Define.VIEW_DEVICE_INFO_ID;
        updateAppPos(SettingSubMenuActivity.this, mMenuId);
        initialize();
        boolean isConnect = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
        if ( isConnect ) {
            requestDeviceInfo();
        }
    }

    public void goPrintSettingMenu() {
        mMenuId = Define.VIEW_PRINT_SETTING_ID;
        updateAppPos(SettingSubMenuActivity.this, mMenuId);
        initialize();
    }

    public void goPrintModeMenu() {
        mMenuId = Define.VIEW_PRINT_TYPE_ID;
        updateAppPos(SettingSubMenuActivity.this, mMenuId);
        initialize();
    }

    public void goPrintPowerMenu() {
        mMenuId = Define.VIEW_PRINT_POWER_OFF_ID;
        updateAppPos(SettingSubMenuActivity.this, mMenuId);
        initialize();
    }

    /**
     * Re-entering the firmware view builds a fresh FirmwareFragment; mFwStatusId is not reset
     * here.
     */
    public void goFirmwareMenu() {
        mMenuId = Define.VIEW_FIRMWARE_VER_ID;
        updateAppPos(SettingSubMenuActivity.this, mMenuId);
        initialize();
    }

    public String getFwFilePath() {
        return PocketPhotoManager.getInstance().getFwFilePath();
    }

    /**
     * The check result reaches the listener; deviceResponseCompletedEvent parses the returned
     * bytes as a firmware upgrade check.
     */
    public void fwCheck(final IFWUpdateListener listener) {
        PocketPhotoManager.getInstance().fwUpdateCheck(SettingSubMenuActivity.this, listener);
    }

    public void fwDownload(final IFWUpdateListener listener) {
        // Without a network, the download fail dialog is shown and nothing starts. Otherwise the
        // screen stays on until a fail, complete, error or cancel handler clears the flag.
        boolean isInternetEnabled = Utils.isNetworkAvailable(SettingSubMenuActivity.this);
        if ( isInternetEnabled ) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PocketPhotoManager.getInstance().fwDownload(SettingSubMenuActivity.this, listener);
        } else {
            showFwDownloadFailDialog();
        }
    }

    public void fwDownloadFail() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Shows the download fail dialog while a device is still connected, and the disconnected
        // dialog otherwise. Both dialogs lead back to device info or finish the screen.
        boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
        if ( isConnectDevice ) {
            showFwDownloadFailDialog();
        } else {
            showDeviceDisconnectedDialog();
        }
    }

    public void fwUpdate(String filePath, final IFWUpdateListener listener) {
        // Leaves the keep-screen-on flag set for the whole send to the printer; fwUpdateComplete
        // and the fail and error handlers clear it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PocketPhotoManager.getInstance().fwUpdate(SettingSubMenuActivity.this, filePath, listener);
    }

    public void fwUpdateComplete() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The completion dialog's OK or cancel finishes the screen with RESULT_OK.
        showFwUpdateCompleteDialog();
    }

    public void fwUpdateFail() {
        Log.d(LOG_TAG, "fwUpdateFail");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showDeviceDisconnectedDialog();
    }

    public void fwUpdateDeviceError(int errorCode) {
        // With a device still connected, the device's error code is shown; otherwise the
        // disconnect dialog is shown, and both finish the screen as cancelled.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
        if ( isConnectDevice ) {
            showDeviceErrorDialog(errorCode);
        } else {
            showDeviceDisconnectedDialog();
        }
    }

    public void fwCancel(FirmwareFragment.FW_UPDATE_STATUS status) {
        Log.d(LOG_TAG, "fwCancelComplete");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A cancel dialog is shown only when the download or the send was interrupted; other
        // statuses just clear the screen-on flag.
        if ( status == FirmwareFragment.FW_UPDATE_STATUS.DOWNLOADING || status == FirmwareFragment.FW_UPDATE_STATUS.SENDING ) {
            Log.d(LOG_TAG, "fwCancelComplete status: DOWNLOAD");
            showFwUpdateCancelDialog();
        }
    }

    public void cancelFwDownload() {
        PocketPhotoManager.getInstance().fwDownloadCancel();
    }

    public void stopFwDownload() {
        PocketPhotoManager.getInstance().fwDownloadStop();
    }

    public void cancelFwSend() {
        PocketPhotoManager.getInstance().fwUpdateCancel();
    }

    public void stopFwSend() {
        PocketPhotoManager.getInstance().fwUpdateStop();
    }

    /**
     * Cancels according to the firmware fragment's status. DOWNLOADING and SENDING call cancel
     * while a device is connected and stop otherwise. UNKNOWN, NEWEST and READY go back to device
     * info or finish as cancelled. UPDATING and UPDATE_COMPLETE clear the screen-on flag and go
     * back to device info, or finish with RESULT_OK. Any other status does nothing.
     */
    public void cancelFWUpdate() {
        Log.d(LOG_TAG, "cancelFWUpdate");
        BaseFragment fragment = (BaseFragment) getCurrentFragment();
        FirmwareFragment.FW_UPDATE_STATUS status = ((FirmwareFragment) fragment).getFWUpdateStatus();
        Log.d(LOG_TAG, "cancelFWUpdate status:" + status);
        if ( status == FirmwareFragment.FW_UPDATE_STATUS.DOWNLOADING ) {
            boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
            if ( isConnectDevice ) {
                cancelFwDownload();
            } else {
                stopFwDownload();
            }
        } else if ( status == FirmwareFragment.FW_UPDATE_STATUS.SENDING ) {
            boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
            if ( isConnectDevice ) {
                cancelFwSend();
            } else {
                stopFwSend();
            }
        } else if ( status == FirmwareFragment.FW_UPDATE_STATUS.UNKNOWN ||
                status == FirmwareFragment.FW_UPDATE_STATUS.NEWEST ||
                status == FirmwareFragment.FW_UPDATE_STATUS.READY ) {
            boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
            if ( isConnectDevice ) {
                goDeviceInfoMenu();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if ( status == FirmwareFragment.FW_UPDATE_STATUS.UPDATING ||
                status == FirmwareFragment.FW_UPDATE_STATUS.UPDATE_COMPLETE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
            if ( isConnectDevice ) {
                goDeviceInfoMenu();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    public void switchEnabledBluetooth(boolean isEnable) {
        Log.d(LOG_TAG, "switchEnabledBluetooth()");
        // Passes no state listener, so no reconnect follows the switch; only enabledBluetooth
        // reconnects after turning Bluetooth on.
        switchBluetooth(isEnable, null);
    }

    public void switchEnabledShakePrint(boolean isEnable) {
        Log.d(LOG_TAG, "switchEnabledShakePrint()");
        // Stores the new shake-print flag in preferences.
        boolean oldShaked = PocketPhotoDoc.getInstance().getPreferencesShakePrintEnabled();
        PocketPhotoDoc.getInstance().savePreferencesShakePrintEnabled(isEnable);
    }

    /**
     * On disconnect the device-dependent setting views finish as cancelled, the firmware view
     * cancels its update by status, and views such as the manual or terms stay open.
     */
    public void deviceDisconnectEvent() {
        Log.d(LOG_TAG, "deviceDisconnectEvent");
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        Log.d(LOG_TAG, "deviceDisconnectEvent pos: " + pos);
        switch (pos.getId()) {
            case Define.VIEW_DEVICE_INFO_ID:
            case Define.VIEW_PRINT_SETTING_ID:
            case Define.VIEW_PRINT_TYPE_ID:
            case Define.VIEW_PRINT_POWER_OFF_ID:
            case Define.VIEW_AUTO_SAVE_MODE_ID:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case Define.VIEW_FIRMWARE_VER_ID:
                cancelFWUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * A failed SET_DEVICE_INFO in any print setting view returns to the print setting list; other
     * API ids and views are ignored.
     */
    public void deviceResponseFailEvent(int apiType) {
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        Log.d(LOG_TAG, "deviceResponseFailEvent: pos: " + pos);
        switch (pos.getId()) {
            case Define.VIEW_PRINT_SETTING_ID:
            case Define.VIEW_PRINT_TYPE_ID:
            case Define.VIEW_PRINT_POWER_OFF_ID:
                Log.d(LOG_TAG, "deviceResponseFailEvent: apiType: " + apiType);
                switch (apiType) {
                    case PocketPhotoManager.API_SET_DEVICE_INFO:
                        goPrintSettingMenu();
                        break;
                }
                break;
        }
    }

    /**
     * In the device-info view a completed GET_DEVICE_INFO starts a firmware check when no current
     * firmware data is held, and otherwise only refreshes listeners. In the print setting views a
     * completed SET_DEVICE_INFO shows a saved toast.
     */
    public void deviceResponseCompletedEvent(int apiType) {
        PocketPhotoDoc.APP_POS pos = PocketPhotoDoc.getInstance().getAppPos();
        Log.d(LOG_TAG, "deviceResponseCompletedEvent: pos: " + pos);
        switch (pos.getId()) {
            case Define.VIEW_DEVICE_INFO_ID:
            {
                switch (apiType) {
                    case PocketPhotoManager.API_GET_DEVICE_INFO:
                        if ( PocketPhotoDoc.getInstance().getCurrentFWDataModel() == null ) {
                            showProgressDialog(R.string.dialog_msg_firmware_update_check);
                            fwCheck(new IFWUpdateListener() {

                                @Override
                                public void onResult(Object... args) {
                                    Log.d(LOG_TAG, "fwCheck onResult " + args);
                                    dismissProgressDialog();
                                    // A non-null first result is taken as the raw check response
                                    // and parsed. A null result array or null first element shows
                                    // the check-failed toast.
                                    if((args != null) && (args[0] != null)) {
                                        DataParseHelper.getInstance().parse(DataParseHelper.TYPE_FW_UPGRADE_CHECK, (byte[]) args[0]);
                                    } else {
                                        DialogUtils.showToast(R.string.toast_msg_fw_check_fail);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    dismissProgressDialog();
                                    // A cancelled check still refreshes listeners so the
                                    // device-info view shows current data.
                                    PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                                }

                                @Override
                                public void onProgress(double progress) {
                                }
                            });
                        } else {
                            PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                        }
                        break;
                }
            }
            break;

            case Define.VIEW_PRINT_SETTING_ID:
            case Define.VIEW_PRINT_TYPE_ID:
            case Define.VIEW_PRINT_POWER_OFF_ID:
                Log.d(LOG_TAG, "deviceResponseCompletedEvent: apiType: " + apiType);
                switch (apiType) {
                    case PocketPhotoManager.API_SET_DEVICE_INFO:
                        DialogUtils.showToast(R.string.toast_msg_setting_saved_success);
                        break;
                }
                break;
        }
    }

    public void showFwUpdateCancelDialog() {
        // Any exception while showing the dialog is caught and ignored. The cancel dialog's button
        // leads back to the firmware menu or finishes the screen.
        try {
            DialogUtils.showOneBtnSimpleDialog(SettingSubMenuActivity.this, getSupportFragmentManager()
                    , Utils.getString(R.string.dialog_title_fw_update_cancel)
                    , Utils.getString(R.string.dialog_msg_fw_update_cancel)
                    , Utils.getString(R.string.close)
                    , Define.REQUEST_CODE_FW_UPDATE_CANCEL_DIALOG);
        } catch ( Exception e) {

        }
    }

    public void showFwDownloadFailDialog() {
        try {
            DialogUtils.showOneBtnSimpleDialog(SettingSubMenuActivity.this, getSupportFragmentManager()
                    , Utils.getString(R.string.dialog_title_fw_update_fail)
                    , Utils.getString(R.string.dialog_msg_fw_download_fail)
                    , Utils.getString(R.string.ok)
                    , Define.REQUEST_CODE_FW_DOWNLOAD_FAIL_DIALOG);
        } catch ( Exception e) {

        }
    }

    public void showFwUpdateCompleteDialog() {
        try {
            int messageId;
            // Reads the connected device's model type to pick the message. With no connected
            // device the dereference throws inside the try, and no dialog is shown.
            DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
            int type = deviceModel.getDeviceModelType();
            // model types 8 to 11 power off on their own after the update
            if ( type == DataParseHelper.TYPE_PD251 || type == DataParseHelper.TYPE_PD261 || type == DataParseHelper.TYPE_PD269 || type == DataParseHelper.TYPE_PC389 ) {
                messageId = R.string.dialog_msg_fw_update_finish_auto_power_off;
            } else {
                messageId = R.string.dialog_msg_fw_update_finish_reboot;
            }
            DialogUtils.showOneBtnSimpleDialog(SettingSubMenuActivity.this, getSupportFragmentManager()
                    , Utils.getString(R.string.dialog_title_fw_update_complete)
                    , Utils.getString(messageId)
                    , Utils.getString(R.string.ok)
                    , Define.REQUEST_CODE_FIRMWARE_COMPLETE_DIALOG);
        } catch ( Exception e) {
        }
    }

    /**
     * Turns Bluetooth on through the inherited helper. On STATE_ON, listeners are refreshed and a
     * connection to the saved address starts; any other resulting state shows a failure toast.
     */
    private void enabledBluetooth() {
        IBluetoothStateListener listener = new IBluetoothStateListener() {
            @Override
            public void onBluetoothState(int state) {
                if ( state == BluetoothAdapter.STATE_ON ) {
                    PocketPhotoDoc.getInstance().notifyConnectDeviceInfo();
                    checkConnect(PocketPhotoDoc.getInstance().getPreferencesDeviceAddress());
                } else {
                    DialogUtils.showToast(R.string.toast_msg_bluetooth_enabled_fail);
                }
            }
        };

        enabledBluetooth(listener);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // The connect and location cases have no break, so they fall through to the Bluetooth
        // case. All three finish the screen as cancelled; a connect-dialog negative logs three
        // lines on the way.
        switch(requestCode) {
            case Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_DEVICE_CONNECT_DIALOG");

            case Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_LOCATION_ENABLE_DIALOG");

            case Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG");
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
            {
                Log.d(LOG_TAG, "Negative REQUEST_CODE_EVENT_OK_DIALOG");
                // Declining the event dialog still requests device info. OPP client models clear
                // the event dialog state, mark the feature notice as seen and open the auto-save
                // sub-menu; other models get the firmware update dialog.
                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object... args) {
                        boolean isSuccess = (boolean) args[0];
                        if ( !isSuccess ) {
                            return;
                        }

                        DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if ( deviceModel == null ) {
                            return;
                        }
                        if ( deviceModel.isOppClientModel() ) {
                            PocketPhotoDoc.getInstance().setViewEventDialog(false);
                            PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                            PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);

                            // launch auto save
                            launchSettingSubMenuActivity(Define.VIEW_AUTO_SAVE_MODE_ID);
                            return;
                        }
                        showFWUpdateDialog();
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        switch(requestCode) {

            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
            {
                Log.d(LOG_TAG, "Neutral REQUEST_CODE_EVENT_OK_DIALOG");
                // The neutral choice on the event dialog mirrors the negative one, except that OPP
                // client models turn auto-save off and stay on this screen.
                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object... args) {
                        boolean isSuccess = (boolean) args[0];
                        if ( !isSuccess ) {
                            return;
                        }

                        DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if ( deviceModel == null ) {
                            return;
                        }

                        if ( deviceModel.isOppClientModel() ) {
                            PocketPhotoDoc.getInstance().setViewEventDialog(false);
                            PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                            PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(false);
                            PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);
                            return;
                        } else {
                            showFWUpdateDialog();
                        }
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

        switch(requestCode) {

            case Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_DEVICE_CONNECT_DIALOG");
                {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Above Android P with GPS off, the location popup is shown first; otherwise
                    // the connect activity opens directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                            && locationManager != null
                            && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showLocationEnablePopup();
                    } else {
                        launchDeviceConnectActivity();
                    }
                }
                break;

            case Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG:
            {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Uses the dialog's request code for the settings activity, so onActivityResult's
                // location branch checks GPS again on return.
                startActivityForResult(intent, Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG);
            }
            break;

            case Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG:
                Log.d(LOG_TAG, "Positive REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG");
                enabledBluetooth();
                break;

            case Define.REQUEST_CODE_EVENT_OK_DIALOG:
            {
                Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_OK_DIALOG");
                // Accepting the event dialog turns auto-save on for OPP client models and requests
                // a captured image whose size does not match the stored file. Other models get the
                // firmware update dialog.
                requestDeviceInfo(new IResultListener() {
                    @Override
                    public void onResult(Object... args) {
                        boolean isSuccess = (boolean) args[0];
                        if ( !isSuccess ) {
                            return;
                        }
                        DeviceModel deviceModel = PocketPhotoDoc.getInstance().getConnectDeviceItem();
                        if ( deviceModel == null ) {
                            return;
                        }
                        if ( deviceModel.isOppClientModel() ) {
                            PocketPhotoDoc.getInstance().setViewEventDialog(false);
                            PocketPhotoDoc.getInstance().setEventDialogFragment(null);
                            PocketPhotoDoc.getInstance().savePreferencesAutoSaveMode(true);
                            PocketPhotoDoc.getInstance().savePreferencesEventNewFuncIsView(true);
                            boolean isCaptureImage = deviceModel.isCaptureImage();
                            if ( isCaptureImage ) {
                                boolean isSameFile = PocketPhotoDoc.getInstance().isCheckSameFile(deviceModel.getOppFileSize());
                                if ( !isSameFile ) {
                                    requestImage();
                                }
                            }
                            return;
                        }
                        showFWUpdateDialog();
                    }
                });
            }
            break;

            case Define.REQUEST_CODE_EVENT_NOT_OK_DIALOG:
            {
                Log.d(LOG_TAG, "Positive REQUEST_CODE_EVENT_NOT_OK_DIALOG");
                // The not-OK event dialog only clears the event dialog state.
                PocketPhotoDoc.getInstance().setViewEventDialog(false);
                PocketPhotoDoc.getInstance().setEventDialogFragment(null);
            }
            break;

            case Define.REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG:
            case Define.REQUEST_CODE_DEVICE_ERROR_DIALOG:
                // Disconnect and device error dialogs close the screen as cancelled.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case Define.REQUEST_CODE_FIRMWARE_COMPLETE_DIALOG:
                setResult(Activity.RESULT_OK);
                finish();
                break;

            // After a cancelled download or send, a connected device returns to the firmware menu
            // and a disconnected one finishes as cancelled.
            case Define.REQUEST_CODE_FW_UPDATE_CANCEL_DIALOG:
            {
                boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
                if ( isConnectDevice ) {
                    goFirmwareMenu();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
            break;

            case Define.REQUEST_CODE_FW_DOWNLOAD_FAIL_DIALOG:
            case Define.REQUEST_CODE_FW_UPDATE_FAIL_DIALOG:
                // Download and update fail dialogs return to device info while connected, and
                // finish as cancelled otherwise.
                boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
                if ( isConnectDevice ) {
                    goDeviceInfoMenu();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
        }
    }

    /**
     * Cancelling a dialog follows the same routes as its closing button: the connect, location and
     * Bluetooth cases fall through to finish as cancelled, and the firmware and device dialogs
     * match onPositiveButtonClicked. Event dialogs have no case, so cancelling them does nothing
     * here.
     */
    @Override
    public void onCancelled(int requestCode) {
        switch(requestCode) {
            case Define.REQUEST_CODE_DEVICE_CONNECT_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_DEVICE_CONNECT_DIALOG");

            case Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_LOCATION_ENABLE_DIALOG");

            case Define.REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG:
                Log.d(LOG_TAG, "Negative REQUEST_CODE_BLUETOOTH_ENABLED_DIALOG");
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case Define.REQUEST_CODE_DEVICE_DISCONNECTED_DIALOG:
            case Define.REQUEST_CODE_DEVICE_ERROR_DIALOG:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case Define.REQUEST_CODE_FIRMWARE_COMPLETE_DIALOG:
                setResult(Activity.RESULT_OK);
                finish();
                break;

            case Define.REQUEST_CODE_FW_UPDATE_CANCEL_DIALOG:
            {
                boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
                if ( isConnectDevice ) {
                    goFirmwareMenu();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
            break;

            case Define.REQUEST_CODE_FW_DOWNLOAD_FAIL_DIALOG:
            case Define.REQUEST_CODE_FW_UPDATE_FAIL_DIALOG:
                boolean isConnectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem() != null;
                if ( isConnectDevice ) {
                    goDeviceInfoMenu();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
        }
    }

}
