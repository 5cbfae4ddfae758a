/*
 * Hosts a QR-code creation screen that swaps one container between a generator fragment and a map
 * fragment, recording which one is current as the shared PocketPhotoDoc app position. Toolbar
 * clicks, back presses and location fixes all branch on that position. On the generator view the
 * menu runs generate. On the map view the menu copies the map's LatLng into the generator and
 * returns to it. A location lookup goes through locationEnabled, which checks GPS, permission and
 * network in turn, then delivers the most accurate last-known fix. Work that follows a return from
 * a settings screen is queued and run only after fragments resume, and the finished code goes back
 * to the caller through sendResultAndFinish.
 */
package com.lge.media.lgpocketphoto;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.google.android.gms.maps.model.LatLng;
import com.lge.media.lgpocketphoto.custom.permission.Permission;
import com.lge.media.lgpocketphoto.custom.permission.PermissionListener;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.QRGeneratorFragment;
import com.lge.media.lgpocketphoto.view.QRMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FragmentReplaceable so fragments can request view swaps, LocationListener to receive
 * fixes, and the dialog interfaces to get button and cancel callbacks, which are told apart by the
 * request code passed when each dialog is shown.
 */
public class QRCodeActivity extends PocketPhotoBaseActivity implements FragmentReplaceable, LocationListener,
        ISimpleDialogListener, ISimpleDialogCancelListener {

    private static final String LOG_TAG = "QRCodeActivity";

    RelativeLayout mMainView;
    QRGeneratorFragment mGeneratorFragment;
    QRMapFragment mMapFragment;
    InputMethodManager mImm;
    LocationManager mLocationManager;
    /**
     * Filled by onActivityResult and drained by onResumeFragments, so the follow-up to a settings
     * screen runs only after fragments have resumed rather than during the result callback.
     */
    private List<Runnable> mRunnableQueue = new ArrayList<Runnable>();

    /**
     * Read from the launching intent's "qr_code" and "qr_code_format" extras in onCreate; stays
     * null when the caller did not supply them.
     */
    public String mQrCodeData = null;
    public String mQrCodeFormat = null;
    /**
     * The "app_pos" value saved by onSaveInstanceState when the activity is recreated, otherwise
     * the generator id.
     */
    int mAppPos = 0;
    /**
     * The field last passed to showSoftInput. Kept so the toolbar click and onDestroy can hide the
     * keyboard without knowing which field opened it.
     */
    EditText mFocusEditView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure in the base onCreate is only printed, and layout setup carries on.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_qr_code_main);
        ViewGroup toolbarLayer = (ViewGroup) findViewById(R.id.toolBarLayer);
        // Home behaves like back. Either menu id first hides the keyboard, then runs setMenuAction
        // for whichever view is current.
        setSupportActionBar(toolbarLayer, new PocketPhotoToolBar.onToolBarMenuSelected() {
            @Override
            public void onSelect(int selectedId) {
                switch (selectedId) {
                    case R.id.id_home:
                        QRCodeActivity.this.onBackPressed();
                        break;
                    case R.id.id_menu_text:
                    case R.id.id_menu_0:
                        Log.d(LOG_TAG, "Click Make");
                        QRCodeActivity.this.hideSoftInput(QRCodeActivity.this.mFocusEditView);
                        QRCodeActivity.this.setMenuAction();
                        break;
                }
            }
        });
        setStatusBarColor(this, Utils.getColor(R.color.theme_light_color));
        mQrCodeData = getIntent().getStringExtra("qr_code");
        mQrCodeFormat = getIntent().getStringExtra("qr_code_format");
        mMainView = (RelativeLayout) findViewById(R.id.id_main_view);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // A fresh start means the generator view. On recreation the saved position is read and the
        // bundle is then emptied.
        if (savedInstanceState == null) {
            mAppPos = Define.VIEW_QR_GENERATOR_ID;
        } else {
            mAppPos = savedInstanceState.getInt("app_pos");
            savedInstanceState.clear();
        }
        // initialize always places the generator in the container and marks it current, whatever
        // position was restored above.
        initialize();

    }

    @Override
    protected void onLoaderUpdate() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live position held by PocketPhotoDoc, which replaceFragment and
        // setDefaultFragment keep up to date.
        outState.putInt("app_pos", PocketPhotoDoc.getInstance().getAppPos().getId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop");
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {

        }
        Log.d(LOG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {

        }
        Log.d(LOG_TAG, "onPause");

        // Any progress dialog is closed whenever the activity leaves the foreground.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        hideSoftInput(mFocusEditView);
        // Unregisters the listener added by locationEnabled, so no fixes are delivered to a
        // destroyed activity.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the Bluetooth OPP service reports an incoming share in progress.
        BluetoothOppService service = PocketPhotoManager.getInstance().getOppServerService();

        if (service != null && service.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
            return;
        }

        int appPos = PocketPhotoDoc.getInstance().getAppPos().getId();
        // From the generator, back cancels and finishes. From the map, it returns to the generator
        // without finishing. Any other position does nothing.
        switch (appPos) {
            case Define.VIEW_QR_GENERATOR_ID:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case Define.VIEW_QR_MAP_ID:
                replaceFragment(Define.VIEW_QR_GENERATOR_ID);
                break;
        }
    }

    @Override
    protected void initialize() {
        mGeneratorFragment = new QRGeneratorFragment();
        mMapFragment = new QRMapFragment();
        setDefaultFragment();
    }

    @Override
    public void onFragmentLoad() {
        update();

        // Only the map view needs work here: it is centred on the LatLng the generator currently
        // holds. update() is empty in this class.
        int appPos = PocketPhotoDoc.getInstance().getAppPos().getId();

        switch (appPos) {
            case Define.VIEW_QR_GENERATOR_ID:

                break;

            case Define.VIEW_QR_MAP_ID:
                mMapFragment.showPictureLocation(mGeneratorFragment.getLatLng());
                break;
        }
    }

    @Override
    public void replaceFragment(int fragmentId, Object... params) {
        int appPos = PocketPhotoDoc.getInstance().getAppPos().getId();

        // Asking for the view that is already current is a no-op, and no transaction is committed.
        if (appPos == fragmentId) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        switch (fragmentId) {
            case Define.VIEW_QR_GENERATOR_ID: {

                // The map is added on top of the generator, so going back only removes the map and
                // uncovers the same generator instance. The generator is placed fresh only when
                // the container is empty. Its visibility is restored either way.
                Fragment fragment = fm.findFragmentById(R.id.id_main_view);

                if (fragment != null) {
                    if (fragment instanceof QRMapFragment) {
                        transaction.remove(mMapFragment);
                    }
                } else {
                    transaction.replace(R.id.id_main_view, mGeneratorFragment);
                }

                mGeneratorFragment.fragmentVisible(View.VISIBLE);

                updateAppPos(this, fragmentId);
            }
            break;

            case Define.VIEW_QR_MAP_ID: {

                // The generator is hidden with GONE but stays attached, so the same instance and
                // its fields are still there when the map is removed again.
                mGeneratorFragment.fragmentVisible(View.GONE);

                transaction.add(R.id.id_main_view, mMapFragment);

                updateAppPos(this, fragmentId);
            }
            break;
        }

        // Lets the swap commit even if state has already been saved (for example when it is
        // triggered from a dialog or location callback), accepting possible loss instead of an
        // IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(LOG_TAG, "onActivityResult");

        updateAppPos(this);

        // Back from the permission settings screen: once fragments resume, location is retried if
        // fine-location is now granted; otherwise the generator's location option is unchecked.
        if (requestCode == Define.REQUEST_CODE_PERMISSION_SETTING) {

            Log.d(LOG_TAG, "onActivityResult REQUEST_CODE_PERMISSION_SETTING");

            mRunnableQueue.add(
                    new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        locationEnabled(true);
                                    } else {
                                        setLocationEnabledCheck(false);
                                    }
                                }
                            });
                        }
                    }
            );

        } else if(requestCode == Define.REQUEST_CODE_GPS_ENABLED) {

            // Back from the GPS settings screen: the same retry-or-uncheck choice, decided by
            // whether the GPS provider is now enabled.
            Log.d(LOG_TAG, "onActivityResult REQUEST_CODE_GPS_ENABLED");
            mRunnableQueue.add(
                    new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                    if (isGPSEnabled) {
                                        locationEnabled(true);
                                    } else {
                                        setLocationEnabledCheck(false);
                                    }
                                }
                            });
                        }
                    }
            );
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Each task starts on its own new thread, which only posts its body back to the UI thread.
        // The list is then cleared so each task runs exactly once.
        for (Runnable task : mRunnableQueue) {
            (new Thread(task)).start();
        }
        mRunnableQueue.clear();
    }

    /**
     * Reuses the container: replace when the FragmentManager already holds a fragment there (as
     * after recreation), add when it is empty. A plain commit is used because this runs from
     * onCreate.
     */
    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (getSupportFragmentManager().findFragmentById(R.id.id_main_view) != null) {
            transaction.replace(R.id.id_main_view, mGeneratorFragment);
        } else {
            transaction.add(R.id.id_main_view, mGeneratorFragment);
        }

        transaction.commit();

        updateAppPos(this, Define.VIEW_QR_GENERATOR_ID);
    }

    @Override
    protected void update() {

    }

    /**
     * Dispatches the toolbar make action on the current view.
     */
    public void setMenuAction() {
        int appPos = PocketPhotoDoc.getInstance().getAppPos().getId();

        switch (appPos) {
            case Define.VIEW_QR_GENERATOR_ID:
                mGeneratorFragment.generate();
                break;
            case Define.VIEW_QR_MAP_ID:

                // A null LatLng from the map leaves the generator's location unchanged, but the
                // view still switches back.
                final LatLng latLng = mMapFragment.getLatLng();
                if(latLng != null) {
                    mGeneratorFragment.onlySettingLatLng(latLng);
                }

                replaceFragment(Define.VIEW_QR_GENERATOR_ID);
                break;
        }
    }

    /**
     * Toggles only the id_menu_0 toolbar item.
     */
    public void setMakeMenuEnabled(boolean enabled) {
        setMenuEnabled(R.id.id_menu_0, enabled);
    }


    /**
     * Returns the code, its format and a size flag to the caller. smallSize true gives
     * "size_small", false gives "size_large".
     */
    public void sendResultAndFinish(String qrcode, String qrcodeformat, boolean smallSize) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result_qr_code", qrcode);
        resultIntent.putExtra("result_qr_code_format", qrcodeformat);
        resultIntent.putExtra("result_qr_code_size", smallSize ? "size_small" : "size_large");
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Remembers the field so hideSoftInput can later close its keyboard.
     */
    public void showSoftInput(EditText editText) {
        mFocusEditView = editText;
        mImm.showSoftInput(editText, 0);
    }

    /**
     * Clears the remembered field even when null is passed.
     */
    public void hideSoftInput(EditText editText) {
        if (editText != null) {
            mImm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        mFocusEditView = null;
    }

    @Override
    protected void checkLocationPermission() {

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                locationEnabled(true);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                DialogUtils.showToast(R.string.toast_msg_necessary_permission_not_allow);
                setLocationEnabledCheck(false);
            }
        };

        new Permission(this)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .setPermissionReCommandCheck(true)
                .check();
    }

    /**
     * Only the generator has a location checkbox, so the call is ignored while the map is current.
     */
    public void setLocationEnabledCheck(boolean isLocationEnabled) {
        if (PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_QR_GENERATOR_ID) {
            mGeneratorFragment.setLocationEnabledCheck(isLocationEnabled);
        }
    }

    /**
     * With true, the checks run in order: GPS on, then fine-location permission, then network. A
     * failed step shows a dialog or asks for permission and stops; the settings and permission
     * flows call back into this method once resolved. With false, only the updates are removed.
     */
    public void locationEnabled(boolean isEnbled) {
        if (isEnbled) {
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                showGPSEnabledDialog();

            } else if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

                checkLocationPermission();

            }else {
                    if (!Utils.isNetworkAvailable(QRCodeActivity.this)) {
                        showNetworkEnabledDialog();
                        return;
                    }
                    if (PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_QR_GENERATOR_ID) {

                        // On the generator, a location it already holds is reused if both
                        // coordinates are non-zero. For example, lat 37.5 with lon 0.0 counts as
                        // missing, so the providers are queried instead.
                        Location lastLocation = mGeneratorFragment.getLocation();

                        double [] array = {lastLocation.getLatitude(), lastLocation.getLongitude()};

                        if (array[0] != 0 && array[1] != 0) {
                            onLocationChanged(lastLocation);
                            return;
                        }
                    }
                    boolean isGps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetwork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    boolean isPassive = mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

                    Log.d("Main", "isGps: " + isGps + ", isNetwork: " + isNetwork + ", isPassive: " + isPassive);

                    // When none of the three providers is enabled, nothing further happens.
                    if (isGps || isNetwork || isPassive) {
                        // provider 별 최종위치들 중에 가장 최근의 위치를 사용하지 않고 오로지 accuracy 만을 비교하여 가장 정확도가 높은 최종위치를 얻습니다.
                        // 가장 최신의 최종위치는 단순하게 너무 오래 전의 것일 수도 있기 때문에 accuracy 만을 이용합니다.
                        // 그리고 이를 이용해 위치 업데이트를 수행합니다.
                        try {
                            // QRCodeActivity.onLocationChanged() 가 실행되는 시점의 시간(time) 값을 미리 구해 둡니다.
                            long currentTime = System.currentTimeMillis();

                            // provider 별 최종위치들 중에 가장 정확도가 높은 최종위치를 획득하기 위한 변수를 선언합니다.
                            float bestAccuracy = 0.0f;
                            Location bestLocation = null;

                            // provider 별 최종위치들 중에 accuracy 만을 고려하여 가장 정확도가 높은 최종위치를 획득합니다.
                            // accuracy 값은 오차 반경(미터)이므로 작을수록 정확합니다.
                            for (String provider : mLocationManager.getAllProviders()) {
                                final Location location = mLocationManager.getLastKnownLocation(provider);
                                Log.d(LOG_TAG, "provider: " + provider + ", location: " + location);
                                if (location != null) {
                                    final float accuracy = location.getAccuracy();
                                    Log.d(LOG_TAG, "accuracy: " + accuracy + ", time: " + location.getTime() + ", minTime: " + currentTime);
                                    // The first non-null fix seeds the choice, then a smaller
                                    // accuracy radius wins. For example, with GPS at 25 m and
                                    // network at 12 m the network fix is kept. Fix time is only
                                    // logged.
                                    if (bestLocation == null || accuracy < bestAccuracy) {
                                        bestAccuracy = accuracy;
                                        bestLocation = location;
                                    }
                                }
                            }

                            // 위치 갱신 요청에 사용할 최소갱신시간 및 최소갱신거리 값을 선언합니다.
                            long minTime = 100;    // 100ms 마다 위치 갱신을 요청합니다.
                            final float minDistance = 1.0f;    // 1미터 간격으로 위치 갱신을 요청합니다.

                            // gps, network, passive provider 모두에 위치 갱신을 요청합니다.
                            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
                            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
                            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, this);

                            // With no last-known fix, the updates just registered stay active
                            // until the first real fix arrives. With one, onLocationChanged
                            // delivers it at once and its removeUpdates cancels those requests.
                            if (bestLocation == null) {
                                return;
                            }

                            // QRCodeActivity.onLocationChanged() 로 전달해줄 최종적으로 선택된 최종위치를 설정합니다.
                            onLocationChanged(bestLocation);
                        } catch (final SecurityException e) {
                            // Thrown by the location calls if permission is missing at call time;
                            // it is only printed.
                            e.printStackTrace();
                        }
                    }
                }

        } else {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Confirming runs launchGPSSetting. Declining or dismissing unchecks location. The request
     * code routes these callbacks.
     */
    public void showGPSEnabledDialog() {
        try {
            DialogUtils.showTwoBtnSimpleDialog(
                    QRCodeActivity.this,
                    getSupportFragmentManager(),
                    null,
                    Utils.getString(R.string.dialog_msg_gps_enabled),
                    Utils.getString(R.string.cancel),
                    Utils.getString(R.string.gps_on),
                    Define.REQUEST_CODE_GPS_ENABLED_DIALOG);
        } catch (Exception e) {

        }
    }

    /**
     * Any outcome of this one-button dialog unchecks location, because no lookup happens without a
     * network.
     */
    public void showNetworkEnabledDialog() {
        try {
            DialogUtils.showOneBtnSimpleDialog(
                    QRCodeActivity.this,
                    getSupportFragmentManager(),
                    null,
                    Utils.getString(R.string.dialog_msg_location_network_fail),
                    Utils.getString(R.string.ok),
                    Define.REQUEST_CODE_NETWORK_ENABLED_DIALOG);
        } catch (Exception e) {

        }
    }

    /**
     * Called from outside this class to open the map view over the generator.
     */
    public void showMapFragment() {
        replaceFragment(Define.VIEW_QR_MAP_ID);
    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d("test", "onLocationChanged, location:" + location);

        double longitude = location.getLongitude();    //경도
        double latitude = location.getLatitude();    //위도
        double altitude = location.getAltitude();    //고도
        float accuracy = location.getAccuracy();        //정확도

        Log.d(LOG_TAG, "위치정보 : " + location.getProvider() + "\n위도 : " + longitude +
                "\n경도 : " + latitude + "\n고도 : " + altitude + "\n정확도 : " + accuracy);

        // The generator receives longitude before latitude, while the map is given a LatLng built
        // as latitude then longitude.
        final int appPos = PocketPhotoDoc.getInstance().getAppPos().getId();
        switch (appPos) {
            case Define.VIEW_QR_GENERATOR_ID:
                mGeneratorFragment.checkLocation(longitude, latitude, true);
                break;

            case Define.VIEW_QR_MAP_ID:
                mMapFragment.showCurrentMyLocation(new LatLng(latitude, longitude));
                break;
        }
        // Unregistering after the first delivered fix makes each lookup a one-shot.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(LOG_TAG, "onStatusChanged: " + provider + ", status: " + status + ", Bundle:" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(LOG_TAG, "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(LOG_TAG, "onProviderDisabled: " + provider);
    }

    @Override
    public void onNegativeButtonClicked(int which) {

        // Only the GPS dialog has a negative button; declining it unchecks location.
        if (which == Define.REQUEST_CODE_GPS_ENABLED_DIALOG){
            setLocationEnabledCheck(false);
        }
    }

    @Override
    public void onPositiveButtonClicked(int which) {

        // GPS confirm opens settings, whose result comes back via onActivityResult. The network
        // dialog's single button unchecks location.
        switch (which) {
            case Define.REQUEST_CODE_GPS_ENABLED_DIALOG:
                launchGPSSetting();
                break;

            case Define.REQUEST_CODE_NETWORK_ENABLED_DIALOG:
                setLocationEnabledCheck(false);
                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int which) {

    }

    @Override
    public void onCancelled(int which) {
        // Dismissing either dialog without pressing a button is treated as declining location.
        switch (which) {
            case Define.REQUEST_CODE_GPS_ENABLED_DIALOG:
            case Define.REQUEST_CODE_NETWORK_ENABLED_DIALOG:
                setLocationEnabledCheck(false);
                break;
        }
    }
}
