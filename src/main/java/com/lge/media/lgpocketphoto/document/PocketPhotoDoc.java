/*
 * Keeps the app's shared state in one lazily created singleton that is also an Observable, so
 * every screen reads and writes the same connected-device model, firmware data, photo and bucket
 * maps, device map and edit resources. Settings are saved through the Utils preference helpers
 * under fixed keys. Screen state that is not saved (current screen, capture paths, dialog flags,
 * selected photo) lives in plain fields. Callers get the instance through getInstance, which also
 * stores the latest Context that the resolver, resources and preferences getters use. Loaders fill
 * the photo and bucket maps with the put and set methods, and the list getters return sorted
 * copies built under the class lock. The settings screens call getSettingList, which asks
 * getMainInfoString for each row's summary text based on the connected device; notifyImageInfo and
 * notifyConnectDeviceInfo tell observers which of the two changed.
 */
package com.lge.media.lgpocketphoto.document;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.bumptech.glide.RequestManager;
import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.SettingMainAdapter;
import com.lge.media.lgpocketphoto.adapter.SettingSubListTypeAdapter;
import com.lge.media.lgpocketphoto.model.BaseFrameItem;
import com.lge.media.lgpocketphoto.model.BrushItem;
import com.lge.media.lgpocketphoto.model.BucketItem;
import com.lge.media.lgpocketphoto.model.CollageItem;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.EditItem;
import com.lge.media.lgpocketphoto.model.FWDataModel;
import com.lge.media.lgpocketphoto.model.FrameItem;
import com.lge.media.lgpocketphoto.model.LetterItem;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.model.QRCodeItem;
import com.lge.media.lgpocketphoto.model.SettingItem;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.pocketphoto.JNILIB;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Extends Observable so that objects registered with addObserver get an Integer update code. The
 * constructor is private, and the single instance lives in mDoc.
 */
public final class PocketPhotoDoc extends Observable {
	private static final String LOG_TAG = "PocketPhotoDoc";

	/**
	 * Last Context given to getInstance or setCurrentContext. It is static, so it outlives any one
	 * call, and every getInstance call replaces it. The resolver, resources and preferences
	 * getters read from it.
	 */
	private static Context mCtx = null;
	private static FragmentManager mSupportFragmentManager;

 	/**
 	 * MediaStore image columns: row id, file path, date taken, orientation and description. A
 	 * cursor built with this projection has these columns at indexes 0 to 4, in this order.
 	 */
 	String[] mProjections = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.DESCRIPTION };

    /**
     * Screen that is currently active, set through setAppPos. It is null until the first call.
     */
    APP_POS mAppPos;
	Uri     mCaptureTempUri;
	String mCaptureTempPath = null;
	/**
	 * MediaStore id of the photo chosen in the gallery, 0 until set. getQRCodeList looks this id
	 * up in mAllPhotoMap, so it must name a loaded photo before that method is called.
	 */
	long   mCurrentSelectPhotoId = 0;

	ContentResolver mResolver = null;
	Resources       mResources = null;
	SharedPreferences mPreferences = null;
	
	JNILIB mJNILIB = null;
	/**
	 * Every loaded photo, keyed by its MediaStore id. setAllPhotoItemsMap replaces the contents
	 * and putPhotoItem adds to them; the list getters read a copy and sort it.
	 */
	HashMap<Long, PhotoItem> mAllPhotoMap = new HashMap<Long, PhotoItem>();
	/**
	 * Albums keyed by bucket id. putBucket merges repeated ids into one entry whose count grows.
	 */
	HashMap<Long, BucketItem> mBucketMap = new HashMap<Long, BucketItem>();

	/**
	 * Known printers keyed by Bluetooth address, so a second putDevice with the same address
	 * replaces the earlier model.
	 */
	HashMap<String, DeviceModel> mDeviceMap = new HashMap<String, DeviceModel>();
	/**
	 * Caches that stay null until their getter first runs. After that, every call returns the same
	 * list instance.
	 */
	ArrayList<BrushItem> mBrushList;
	ArrayList<BaseFrameItem> mCollageList;
	ArrayList<BaseFrameItem> mFrameList;
	ArrayList<BaseFrameItem> mLetterList;

	String mHiddenPath = null;
	long         mRunCameraTime = 0;   // 카메라 모듈 실행 시간

	/**
	 * Print values held only in memory. The temp print mode and multiple are read and written
	 * through getTempPrintMode and getTempMultiple; the multiple starts at 1.
	 */
	int mTempPrintMode = 0;
	int mMultiple = 1;
	int mPrintSpeed = 0;
	int mAutoConnect = 0;
	boolean mNFCEnabled = false;
	boolean mBluetoothEnabled = false;
	boolean mUSBEnabled = false;
	boolean mShakePrintEnabled = false;

	boolean isViewNotice = false;
	private DialogFragment mNotice;

	boolean isViewEvent = false;
	private DialogFragment mEvent;

	/**
	 * Set by whoever starts or ends an automatic reconnect, and read back through
	 * isAutoConnecting.
	 */
	boolean isAutoConnecting = false;

	boolean isOnLoadData = false;
	/**
	 * Starts true, but initialize sets it to false. The isSppSupportModel() getter only consults
	 * it while a device is connected.
	 */
	boolean isSppSupportModel = true;

	/**
	 * Declared volatile so that the double-checked test in getInstance sees a fully constructed
	 * object once another thread has published it.
	 */
	private static volatile PocketPhotoDoc mDoc;
	/**
	 * Time of the last checkLoadStartDelay call, in epoch milliseconds. It is static and public,
	 * and 0 means no call has been made yet.
	 */
	public static long mLoadStartDelayTime = 0L;
	/**
	 * Loader state code, compared through isLoaderState and replaced through setLoaderState. It
	 * starts at 0.
	 */
	private int mLoaderState = 0;

	/**
	 * Printer currently connected, or null. Most device queries below return a default when it is
	 * null: false, null, or the not-connected text.
	 */
	DeviceModel mConnectDeviceModel;
	FWDataModel mFWDataModel;

	/**
	 * Returns the milliseconds since the previous call and stores now as the new reference point.
	 * On the first call preTime is set to now, so the result is 0. For example, calls at 1000 ms
	 * and then 1350 ms return 0 and then 350.
	 */
	public long checkLoadStartDelay() {
		long newTime = System.currentTimeMillis();
		long preTime = mLoadStartDelayTime;
		if (preTime == 0) {
			preTime = newTime;
		}
		// Stored before the return so that the next call measures from this one, not from the
		// first call ever made.
		mLoadStartDelayTime = newTime;

		return (newTime - preTime);
	}
	
	
	/**
	 * Gets the context from PocketPhotoBaseActivity.getInstance() and passes it on, so even this
	 * form without arguments overwrites mCtx.
	 */
	public static PocketPhotoDoc getInstance() {
        return getInstance(getContext());
    }

    /**
     * Uses double-checked locking. The first null test skips the lock once the instance exists.
     * The second test, inside the lock, stops two threads that both saw null from creating two
     * instances. mCtx is set before the check so that the constructor, which reads it, sees this
     * caller's context; later calls only swap the stored context.
     */
    public static PocketPhotoDoc getInstance(Context ctx) {
    	mCtx = ctx;
        if (mDoc == null) {
            synchronized(PocketPhotoDoc.class) {
                if (mDoc == null) {
                    mDoc = new PocketPhotoDoc();
                }
            }
        }
        return mDoc;
    }

	

    /**
     * If mCtx is null the three fields stay null. getResolver and getPreferences fill them on
     * first use, and getResources reloads its field on every call.
     */
    private PocketPhotoDoc(){
		if (mCtx == null) {
			return;
		}

		mResources = mCtx.getResources();
		mResolver = mCtx.getContentResolver();
		mPreferences = mCtx.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE);

		mConnectDeviceModel = null;
		mFWDataModel = null;
    }

    /**
     * Returns the activity's static instance as a Context. Every caller of getContext depends on
     * whatever that call returns.
     */
    public static Context getContext() {
        return PocketPhotoBaseActivity.getInstance();
    }
    
    public void setCurrentContext(Context ctx){
    	mCtx = ctx;
    }

	/**
	 * Casts the current context to the base activity, so this throws ClassCastException if
	 * getContext returns any other kind of object.
	 */
	public FragmentManager getSupportFragmentManager() {
		PocketPhotoBaseActivity activity = (PocketPhotoBaseActivity) getContext();
		return activity.getSupportFragmentManager();
	}

    public void setSupportFragmentManager(FragmentManager support){
    	mSupportFragmentManager = support;
    }

    /**
     * Clears the state tied to one connection: the device model, the firmware data, the notice and
     * event dialog flags, and the load flag. It also sets the SPP flag to false, unlike its
     * initial true. After this call a connected device counts as SPP-capable only once
     * setSppSupportModel(true) is called.
     */
    public void initialize() {
    	mConnectDeviceModel = null;
    	mFWDataModel = null;

		isViewNotice = false;
    	isViewEvent = false;
		isOnLoadData = false;

		isSppSupportModel = false;
    }

	public ContentResolver getResolver() {
		// Reads through getInstance(), which also resets mCtx to the activity. The resolver is
		// created on first use and then reused.
		PocketPhotoDoc DOC = PocketPhotoDoc.getInstance();
		if (DOC.mResolver == null) {
			DOC.mResolver = mCtx.getContentResolver();
		}
		return DOC.mResolver;
	}

	public Resources getResources() {
		// Unlike the resolver and preferences getters, this reloads mResources from mCtx on every
		// call, so the current context's configuration is always used.
		PocketPhotoDoc DOC = PocketPhotoDoc.getInstance();
		DOC.mResources = mCtx.getResources();
		return DOC.mResources;
	}

	public SharedPreferences getPreferences() {
		PocketPhotoDoc DOC = PocketPhotoDoc.getInstance();
		// Opens the private "pocketphoto" preferences on first use. The constructor and the two
		// save methods that write with commit use the same file name.
		if (DOC.mPreferences == null) {
			DOC.mPreferences = mCtx.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE);
		}
		return DOC.mPreferences;
	}

	/**
	 * The native library wrapper is created on first use and then reused for the life of the
	 * singleton.
	 */
	public JNILIB getJNILIB() {
		if (mJNILIB == null) {
			mJNILIB = new JNILIB();
		}
		return mJNILIB;
	}


	/**
	 * Reads the enabled accessibility services that give spoken feedback. Returns true as soon as
	 * one service id contains either of the two package-name fragments. Returns false when the
	 * manager is unavailable, when no id matches, or when a NullPointerException is thrown while
	 * reading the list.
	 */
	public boolean isEvesAccessAppRunning(Context context) {
		boolean result = false;
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (am == null) {
			return result;
		}
		try {
			List<AccessibilityServiceInfo> servicesInfo = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
			for (AccessibilityServiceInfo i : servicesInfo) {
				if (i.getId().contains("com.google.android.marvin.talkback") || i.getId().contains("com.samsung.android.app.talkback")) {
					result = true;
					break;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return result;
		}

		return result;
	}


	public void setAppPos(APP_POS pos) {
		mAppPos = pos;
	}

	public APP_POS getAppPos() {
		return mAppPos;
	}

	public void setCaptureTempUri(Uri uri){
		mCaptureTempUri = uri;
	}

	public Uri getCaptureTempUri(){
		return mCaptureTempUri;
	}

	public void setCaptureTempPath(String path){
		mCaptureTempPath = path;
	}

	public String getCaptureTempPath(){
		return mCaptureTempPath;
	}

	public void setHiddenPath(String path) {
		mHiddenPath = path;
	}

	public String getHiddenPath() {
		return mHiddenPath;
	}

	/**
	 * Returns the language code of the current configuration locale, for example "en".
	 */
	public String getCurrentLanguage(){
        Locale locale = getContext().getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public String getCurrentLocale(){
        Locale locale = getContext().getResources().getConfiguration().locale;
        // The returned string comes from Locale.getDefault(), whose toString joins language and
        // country with an underscore, for example "en_US".
        String country = Locale.getDefault().toString();

        return country;
    }

	public void setTempPrintMode(int mode) {
		mTempPrintMode = mode;
	}

	public int getTempPrintMode() {
		return mTempPrintMode;
	}

	public void setTempMultiple(int multiple) {
		mMultiple = multiple;
	}

	public int getTempMultiple() {
		return mMultiple;
	}

	public void setOnLoadData(boolean value) {
		isOnLoadData = value;
	}

	public boolean isOnLoadData() {
		return isOnLoadData;
	}

	/**
	 * True only when the phone reports the NFC system feature and the connected device's name
	 * passes the name check below. Returns false when no device is connected.
	 */
	public boolean isNFCModel() {
		boolean result = false;
		if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			DeviceModel mDevice = getConnectDeviceItem();
			if (mDevice == null) {
				result = false;
			} else {
				result = isNFCModel(mDevice.getName());
			}
		}
		return result;
	}
	/**
	 * Checks the name only: true when it contains any of the five fragments listed. A null name
	 * gives false.
	 */
	public boolean isNFCModel(final String name){
		if (name == null){
			return false;
		}
		if (name.contains("PD221") == true ||
				name.contains("Pocket Photo") == true ||
				name.contains("PocketPhoto") == true ||
				name.contains("PD233") == true ||
				name.contains("PD239") == true){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns false when no device is connected; otherwise applies the name check to the connected
	 * device.
	 */
	public boolean isPC389Model() {
		boolean result = false;
		DeviceModel mDevice = getConnectDeviceItem();
		if (mDevice == null) {
			result = false;
		} else {
			result = isPC389Model(mDevice.getName());
		}
		return result;
	}

	/**
	 * Plain substring test. The name must not be null, or contains throws.
	 */
	public boolean isPC389Model(final String name){
		if(name.contains("PC389")){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * Starts true but is overwritten on both branches: false with no device, otherwise the
	 * device's own flag.
	 */
	public boolean isDeviceInfo() {
		boolean result = true;
		DeviceModel mDevice = getConnectDeviceItem();
		if (mDevice == null) {
			result = false;
		} else {
			result = mDevice.isDeviceInfo();
		}

		return result;
	}

	public void setSppSupportModel(boolean value) {
		isSppSupportModel = value;
	}

	/**
	 * With no device connected this reports true whatever the flag holds. getSettingList therefore
	 * still adds the SPP-only rows, and they then show the not-connected text.
	 */
	public boolean isSppSupportModel() {
		boolean result = true;
		DeviceModel dev = getConnectDeviceItem();
		if (dev != null) {
			result = isSppSupportModel;
		}
		return result;
	}

	/**
	 * Looks up the remote device by MAC address and asks DataParseHelper whether its name belongs
	 * to the firmware-unsupported set. Returns false when there is no Bluetooth adapter or the
	 * device name is unknown. getRemoteDevice throws IllegalArgumentException for a malformed
	 * address, and this method does not catch it.
	 */
	public boolean isFirstModel(final String mac) {
		Log.d(LOG_TAG, "isFirstModel func call");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter == null) {
			return false;
		}
		
		BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(mac);
		Log.d(LOG_TAG, "isFirstModel device: " + bluetoothDevice);
		if (bluetoothDevice != null) {
			Log.d(LOG_TAG, "isFirstModel device name: " + bluetoothDevice.getName());
			if (bluetoothDevice.getName() == null) {
				return false;
			} else {
				return DataParseHelper.getInstance().isFwNotSupportDevice(bluetoothDevice.getName());
			}
		} else
			return false;
	}

	/**
	 * Returns false when no device is connected; otherwise returns the device model's own OPP
	 * client flag.
	 */
	public boolean isOppClientModel() {
		boolean result = false;
		DeviceModel dev = getConnectDeviceItem();
		if (dev != null) {
			result = dev.isOppClientModel();
		}
		return result;
	}

	/**
	 * Returns false when no device is connected; otherwise applies the name rule of the overload
	 * below to the connected device's name.
	 */
	public boolean isAutoTimeOffEnabled() {
		DeviceModel dev = getConnectDeviceItem();
		boolean value = false;

		if (dev != null) {
			value = isAutoTimeOffEnabled(dev.getName());
		}

		return value;
	}

	// PD251, PD261, PD269, PC389 have no auto time off setting
	public boolean isAutoTimeOffEnabled(final String name){
		// Starts false and becomes true only when none of the four fragments appears in the name.
		// The name must not be null.
		boolean result = false;

		if (name.contains("PD251") == false
				&& name.contains("PD261") == false
				&& name.contains("PD269") == false
				&& name.contains("PC389") == false) {
			result = true;
		}

		return result;
	}

	/**
	 * Returns null when no device is connected, so callers must check for null before formatting
	 * the result.
	 */
	public String getFirmwareVer(){
		DeviceModel dev = getConnectDeviceItem();

		if (dev != null) {
			return dev.getFirmwareVer();
		} else
			return null;
	}

	/**
	 * Compares the connected device's firmware version with the firmware data's image version.
	 * Returns -1 when either model or either version string is missing or empty, 1 when the
	 * device's number is lower than the image's, and 0 otherwise (same or higher).
	 */
	public int isNewestVer() {
		DeviceModel dev = getConnectDeviceItem();
		FWDataModel fw = getCurrentFWDataModel();
		int result = -1;
		if (dev != null && fw != null) {
			String c_fwVer = dev.getFirmwareVer();
			String n_fwVer = fw.getImageVer();

			if (c_fwVer == null || c_fwVer.isEmpty() || n_fwVer == null || n_fwVer.isEmpty()) {
				return result;
			}

			Log.d(LOG_TAG, "dev.getFirmwareVer() : " + c_fwVer);
			Log.d(LOG_TAG, "fw.getImageVer() : " + n_fwVer);

			// Removes the dots and keeps the ASCII bytes of what remains; for example "1.2.3"
			// becomes the bytes of "123". Both versions go through the same conversion, so the two
			// byte arrays can be compared.
			byte[] c_fwArray = String.format(Locale.US, "%s", c_fwVer).replace(".", "").getBytes();
			byte[] n_fwArray = String.format(Locale.US, "%s", n_fwVer).replace(".", "").getBytes();

			Log.d(LOG_TAG, "  dev.getFirmwareVer() : " + String.format(Locale.US, "%s", c_fwVer));
			Log.d(LOG_TAG, "  fw.getImageVer() : " + String.format(Locale.US, "%s", n_fwVer));

			// Both arrays are read with the same Utils.byteArrayToInt arguments (3, 0). The two
			// integers are then compared with a plain less-than, so equal versions give 0.
			int origin = Utils.byteArrayToInt(c_fwArray, 3, 0);
			int current = Utils.byteArrayToInt(n_fwArray, 3, 0);
			Log.d(LOG_TAG, "c_fwArray to int : " + origin);
			Log.d(LOG_TAG, "n_fwArray to int : " + current);

			if (origin < current) {
				result = 1;
			} else {
				result = 0;
			}
		}

		return result;
	}


	/**
	 * Takes the first three characters of str and splits them into one-character pieces. str must
	 * have at least three characters, or substring throws StringIndexOutOfBoundsException.
	 */
	public String[] getFwVerToString(final String str) {
		String[] result = null;
		String temp = str.substring(0, 3);
		result = temp.split("");

		return result;
	}

	/**
	 * Builds the firmware row text by putting the version into a resource format string. A null
	 * version gives null. Devices that DataParseHelper marks as firmware-unsupported always get
	 * the plain version text. Other devices get the "newest" text only when isNewestVer() returns
	 * 0, and the plain text when it returns 1 or -1. If the comparison throws, the plain text is
	 * kept.
	 */
	public String getFirmwareStatus(final String name, final String version) {
		String result = Utils.getString(R.string.device_info_ver);
		if(version == null) {
			return null;
		}

		if(DataParseHelper.getInstance().isFwNotSupportDevice(name)) {
			return String.format(Locale.US, result, version);
		} 
		
		try {
			if (isNewestVer() != 1 && isNewestVer() == 0) {
				result = Utils.getString(R.string.device_info_newest_ver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return String.format(Locale.US, result, version);
	}

	public boolean isActivityNoticeView() {
		// Saved flag for the notice screen, false until setActivityNoticeView stores a value.
		return Utils.getPreferencesBooleanType("notice_is_view", false);
	}

	public void setActivityNoticeView(boolean state) {
		Utils.savePreferencesAllType("notice_is_view", state);

	}

	/**
	 * Reads the default adapter's state code and lets Utils.isBluetoothStateOn decide whether it
	 * counts as on.
	 */
	public boolean isBluetoothStateEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		int state = adapter.getState();
		if(!Utils.isBluetoothStateOn(state)) {
			return false;
		}
		return true;
	}

	public boolean isAutoConnecting() {
		return isAutoConnecting;
	}
		
	public void setAutoConnecting(boolean state) {
		isAutoConnecting = state;
	}

    public boolean isViewNoticeDialog(){
		return isViewNotice;
	}

	public void setViewNoticeDialog(boolean b){
		isViewNotice = b;
	}

	/**
	 * Keeps the notice dialog so it can be reached again later. It is paired with the isViewNotice
	 * flag, which setViewNoticeDialog sets on its own.
	 */
	public void setNoticeDialogFragment(DialogFragment frag){
		mNotice = frag;
	}

	public DialogFragment getNoticeDialogFragment(){
		return mNotice;
	}


	/**
	 * Saved flag for the event screen, stored under its own key and false until set.
	 */
	public boolean isActivityEventView() {
		return Utils.getPreferencesBooleanType("event_is_view", false);
	}

	public void setActivityEventView(boolean state) {
		Utils.savePreferencesAllType("event_is_view", state);

	}

	
	/**
	 * Saved flag for the new-feature event, false until set.
	 */
	public void savePreferencesEventNewFuncIsView(boolean state) {
		Utils.savePreferencesAllType("event_new_func_is_view", state);
	}

	public boolean isPreferencesEventNewFuncIsView() {
		return Utils.getPreferencesBooleanType("event_new_func_is_view", false);
	}
	

    public boolean isViewEventDialog(){
		return isViewEvent;
	}

	public void setViewEventDialog(boolean b){
		isViewEvent = b;
	}

	/**
	 * Keeps the event dialog, paired with the isViewEvent flag in the same way as the notice
	 * dialog.
	 */
	public void setEventDialogFragment(DialogFragment frag){
		mEvent = frag;
	}

	public DialogFragment getEventDialogFragment(){
		return mEvent;
	}



	/**
	 * Glide request manager that the edit screen registers for its image loads. It is null until
	 * set.
	 */
	RequestManager mEditRequestManager;
	public void setEditGlideRequestManager(RequestManager rm) {
		mEditRequestManager = rm;
	}

	public RequestManager getEditRequestManager(){
		 return mEditRequestManager;
	}


	/**
	 * Saved notice version number. The getter returns 0 when nothing has been saved.
	 */
	public void savePreferencesNoticeVersion(int v) {
		Utils.savePreferencesAllType("notice_version", v);
	}

	public int getPreferencesNoticeVersion() {
		return Utils.getPreferencesIntegerType("notice_version", 0);
	}

	/**
	 * First-run flags for the photo, edit and print screens. Each uses its own key and is false
	 * until saved.
	 */
	public void savePreferencesPhotoViewFirstRun(boolean state) {
		Utils.savePreferencesAllType("first_photo_view_run", state);
	}
	public boolean getPreferencesPhotoViewFirstRun() {
		return Utils.getPreferencesBooleanType("first_photo_view_run", false);
	}

	public void savePreferencesEditViewFirstRun(boolean state) {
		Utils.savePreferencesAllType("first_edit_view_run", state);
	}
	public boolean getPreferencesEditViewFirstRun() {
		return Utils.getPreferencesBooleanType("first_edit_view_run", false);
	}

	public void savePreferencesPrintViewFirstRun(boolean state) {
		Utils.savePreferencesAllType("first_print_view_run", state);
	}
	public boolean getPreferencesPrintViewFirstRun() {
		return Utils.getPreferencesBooleanType("first_print_view_run", false);
	}

	public void setRunCameraModuleTime(long time) {
		mRunCameraTime = time;
	}

	public long getRunCameraModuleTime() {
		return mRunCameraTime;
	}

	/**
	 * Last device MAC, last device name and last firmware file path. Each getter returns null
	 * until a value has been saved.
	 */
	public void savePreferencesDeviceAddress(String address) {
		Utils.savePreferencesAllType("latest_mac", address);
	}

	public String getPreferencesDeviceAddress() {
		return Utils.getPreferencesStringType("latest_mac", null);
	}

	public void savePreferencesLastDevice(String deviceName) {
		Utils.savePreferencesAllType("latest_device_data", deviceName);
	}

	public String getPreferencesLastDevice() {
		return Utils.getPreferencesStringType("latest_device_data", null);
	}

	public void savePreferencesLastFW(String file_path) {
		Utils.savePreferencesAllType("latest_fw_data", file_path);
	}

	public String getPreferencesLastFW() {
		return Utils.getPreferencesStringType("latest_fw_data", null);
	}

	/**
	 * Writes straight to the "pocketphoto" file with commit, which runs synchronously and returns
	 * only after the write has finished.
	 */
	public void savePreferencesConnectAddress(String address) {
		Context ctx = getContext();
		SharedPreferences preference = ctx.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("connect_mac", address);
		editor.commit();
	}

	public String getPreferencesConnectAddress() {
		// When nothing has been saved, this returns the fixed default address string given here
		// instead of null.
		return Utils.getPreferencesStringType("connect_mac", "00:00:00:00:00:00");
	}

	/**
	 * Saves the current wall-clock time in milliseconds. The getter returns 0 until the first
	 * disconnect has been saved.
	 */
	public void savePreferencesLastDisConnectedTime() {
		Context ctx = getContext();
		SharedPreferences preference = ctx.getSharedPreferences("pocketphoto", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("latest_disconnected_time", System.currentTimeMillis());
		editor.commit();
	}

	public long getPreferencesLastDisConnectTime() {
		return Utils.getPreferencesLongType("latest_disconnected_time", 0L);
	}

	public void savePreferencesAutoExposure(int value) {
		Utils.savePreferencesAllType("auto_exposure", value);
	}

	public int getPreferencesAutoExposure() {
		return Utils.getPreferencesIntegerType("auto_exposure", 0);
	}

	public void savePreferencesAutotimeOff(int value) {
		Utils.savePreferencesAllType("autotime_off", value);
	}

	/**
	 * Defaults to PocketPhotoManager.TIMEOUT_5MIN. getSettingList compares this value with each
	 * timeout to mark the checked row.
	 */
	public int getPreferencesAutotimeOff() {
		return Utils.getPreferencesIntegerType("autotime_off", PocketPhotoManager.TIMEOUT_5MIN);
	}

	public void savePreferencesPrintMode(int value) {
		Utils.savePreferencesAllType("print_mode", value);
	}

	public int getPreferencesPrintMode() {
		return Utils.getPreferencesIntegerType("print_mode", 0);
	}

	public void savePreferencesPrintSpeed(int value) {
		Utils.savePreferencesAllType("print_speed", value);
	}

	public int getPreferencesPrintSpeed() {
		return Utils.getPreferencesIntegerType("print_speed", 0);
	}

    public void savePreferencesIOSAutoConnect(int value) {
        Utils.savePreferencesAllType("ios_auto_connect", value);
    }

    public int getPreferencesIOSAutoConnect() {
        return Utils.getPreferencesIntegerType("ios_auto_connect", 0);
    }

    public void savePreferencesShakePrintEnabled(boolean state) {
		Utils.savePreferencesAllType("shake_print", state);
	}

	public boolean getPreferencesShakePrintEnabled() {
		return Utils.getPreferencesBooleanType("shake_print", false);
	}

	/**
	 * The key string must stay exactly as written, or page sizes saved earlier would no longer be
	 * found.
	 */
	public void savePreferencesPrintPageSize(int page_size) {
		Utils.savePreferencesAllType("print_page_zise", page_size);
	}

	public int getPreferencesPrintPageSize() {
		return Utils.getPreferencesIntegerType("print_page_zise", 0);
	}

	public void savePreferencesSelectBucketId(long value) {
		Utils.savePreferencesAllType("select_bucket_id", value);
	}

	/**
	 * Returns a boxed Long. 0 means "all photos" to getCurrentPhotoItems and getBucketPhotoItems.
	 */
	public Long getPreferencesSelectBucketId() {
		return Utils.getPreferencesLongType("select_bucket_id", 0L);
	}

	public void savePreferencesFavoritesStickerList(Set<String> value) {
		Utils.savePreferencesAllType("favorites_sticker", value);
	}

	/**
	 * Set of favourite sticker names. getEditItems turns it into the data of the first sticker
	 * tab.
	 */
	public Set<String> getPreferencesFavoritesStickerList() {
		return Utils.getPreferencesStringSetType("favorites_sticker");
	}

	public void savePreferencesBrushSize(int value) {
    	Utils.savePreferencesAllType("brush_size", value);
	}

	/**
	 * Brush size defaults to 9, alpha to 255 (fully opaque), and the sample position to 0.
	 */
	public int getPreferencesBrushSize() {
        return Utils.getPreferencesIntegerType("brush_size", 9);
	}

	public void savePreferencesBrushAlpha(int alpha) {
		Utils.savePreferencesAllType("brush_alpha", alpha);
	}

	public int getPreferencesBrushAlpha() {
		return Utils.getPreferencesIntegerType("brush_alpha", 255);
	}

	public void savePreferencesBrushSample(int sample) {
		Utils.savePreferencesAllType("brush_sample", sample);
	}

	public int getPreferencesBrushSample() {
		return Utils.getPreferencesIntegerType("brush_sample", 0);
	}
	
	/**
	 * The saved sample is a position in getBrushItems(), which holds 20 entries: 10 colour
	 * brushes, then 10 resource brushes. A saved value outside 0 to 19 throws
	 * IndexOutOfBoundsException.
	 */
	public int getCurrentBrushSample() {
    	int pos = getPreferencesBrushSample();
    	BrushItem item = getBrushItems().get(pos);
    	
        return item.getSelect();
	}

	/**
	 * Saves the flag first, then casts the current context to the base activity and calls
	 * sendDeviceInfo. The cast throws if any other kind of context is current.
	 */
	public void savePreferencesAutoSaveMode(boolean state) {
    	Utils.savePreferencesAllType("auto_save", state);

    	PocketPhotoBaseActivity act = (PocketPhotoBaseActivity) getContext();
		act.sendDeviceInfo();
	}

	public boolean getPreferencesIsAutoSaveMode() {
		return Utils.getPreferencesBooleanType("auto_save", false);
	}

	public void savePreferencesLastReceivedFileSize(long size) {
    	Utils.savePreferencesAllType("received_last_file_size", size);
	}

	public long getPreferencesLastReceivedFileSize() {
		return Utils.getPreferencesLongType("received_last_file_size", 0L);
	}

	/**
	 * Returns true only when a positive size was saved and it equals size. For example, saved 0
	 * with size 0 gives false, and saved 2048 with size 2048 gives true.
	 */
	public boolean isCheckSameFile(final long size) {
		long last_size = getPreferencesLastReceivedFileSize();

		Log.d(LOG_TAG, "isCheckSameFile size: " + size + ", last_size: " + last_size);

		if (last_size > 0 && size == last_size) {
			return true;
		} else {
			return false;
		}

	}

	public void setSelectPhotoId(long value){
    	mCurrentSelectPhotoId = value;
	}

	public long getSelectPhotoId(){
    	return mCurrentSelectPhotoId;
	}

	public void connectDeviceItem(DeviceModel item){
		mConnectDeviceModel = item;
	}

	public DeviceModel getConnectDeviceItem(){
		return mConnectDeviceModel;
	}

	/**
	 * Returns an empty string instead of null when no device is connected, so callers can show or
	 * compare it directly.
	 */
	public String getConnectDeviceName(){
		if(mConnectDeviceModel == null){
			return "";
		}
		return mConnectDeviceModel.getName();
	}

	public void currentFWDataModel(FWDataModel item) {
		mFWDataModel = item;
	}

	public FWDataModel getCurrentFWDataModel() {
		return mFWDataModel;
	}

	/**
	 * setChanged must come first, because Observable.notifyObservers does nothing unless the
	 * changed flag is set. Observers receive the Integer code as the argument.
	 */
	public void notifyImageInfo(){
		setChanged();
		notifyObservers(Integer.valueOf(Define.OBSERVERS_UPDATE_IMAGE_INFO));
	}

	public void notifyConnectDeviceInfo(){
		setChanged();
		notifyObservers(Integer.valueOf(Define.OBSERVERS_UPDATE_DEVICE_INFO));
	}


    
    /**
     * From API 24 (N) this uses the first entry of the configuration's locale list; before that,
     * the single locale field. Both go through getResources(), so the current mCtx is used.
     */
    public Locale getSystemLocale() {
        Locale locale;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = getResources().getConfiguration().locale;
		}

        return locale;
	}
    
    
    public String getDisplayCountry() {
     	return getSystemLocale().getDisplayCountry();   
    }

    public String getCountry() {
     	return getSystemLocale().getCountry();   
    }

    /**
     * Returns the same value as getCountry(), the country of the system locale.
     */
    public String getCountry(String str) {
      	return getSystemLocale().getCountry();
    }
    
    public String getLanguage() {
     	return getSystemLocale().getLanguage();
    }

    String mEditThumbPath=null;
    public void setEditThumbPath(String path) {
    	mEditThumbPath = path;
    }

    /**
     * Built once from Utils.getEditThumbFile() plus "thumb.jpg" with a leading slash, unless
     * setEditThumbPath has already set a path.
     */
    public String getEditThumbPath() {
    	if(mEditThumbPath==null) {
    		mEditThumbPath = Utils.getEditThumbFile().toString() + Utils.addLeadingSlash("thumb.jpg");
    	}
    	return mEditThumbPath;
    }


	/**
	 * Uses the saved bucket id. If that id is not a key in mBucketMap, including id 0, the
	 * all-photos label is returned.
	 */
	public String getCurrentBucketName() {
		String name = null;

		long id = getPreferencesSelectBucketId();
		Map<Long, BucketItem> map = getBucketMap();
		if (map != null && map.containsKey(id)) {
			BucketItem item = map.get(id);
			name = item.getName();
		} else {
			// all photo
			name = mResources.getString(R.string.all_photo);
		}

		return name;
	}

	/**
	 * Same lookup as getCurrentBucketName: the bucket's own size, or the number of loaded photos
	 * when the id is not in the bucket map.
	 */
	public int getCurrentBucketSize() {
		int count = 0;

		long id = getPreferencesSelectBucketId();
		Map<Long, BucketItem> map = getBucketMap();
		if (map != null && map.containsKey(id)) {
			BucketItem item = map.get(id);
			count = item.getSize();
		} else {
			// all photo
			count = getAllPhotoItemsMap().size();
		}

		return count;
	}

	/**
	 * Id 0 returns every photo; any other id filters by that bucket. Both lists are newest first.
	 * A non-zero id with no matching photos gives an empty list.
	 */
	public ArrayList<PhotoItem> getCurrentPhotoItems() {
		ArrayList<PhotoItem> list = null;

		long id = getPreferencesSelectBucketId();
		if (id == 0) {
			list = getAllPhotoItems();
		} else {
			list = getBucketPhotoItems(id);
		}

		return list;
	}
	
	
    /**
     * Builds a new list on each call, so callers may change it without touching the map. Filtering
     * and sorting run while holding the class lock, the same lock getInstance uses when creating
     * the instance.
     */
    public ArrayList<PhotoItem> getBucketPhotoItems(long id) {
    	if (id == 0) {
    		return getAllPhotoItems();
    	}
    	Map<Long, PhotoItem> map = getAllPhotoItemsMap();
        if (map == null) {
            return null;
        }
        
        ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
        list.clear();
        
        synchronized (PocketPhotoDoc.class) {
	        Set set = map.keySet();
	        Iterator iterator = set.iterator();
	        while(iterator.hasNext())
	        {
	        	Long key = (Long)iterator.next();
	        	PhotoItem item = map.get(key);
	        	if(item.getBucketId() == id) {
	        		list.add(item);
	        	}
	        }
	        Collections.sort(list, mPhotoDateDesc);
        }
        return list;        
    }		
	

	/**
	 * Looks up a single photo by MediaStore id. Returns null when the id is not loaded.
	 */
	public PhotoItem getPhotoItems(long id) {
		Map<Long, PhotoItem> map = getAllPhotoItemsMap();
		if (map == null) {
			return null;
		}
		return map.get(id);
	}

	/**
	 * Copies every loaded photo into a new list and sorts it newest first by the date comparator,
	 * under the class lock.
	 */
	public ArrayList<PhotoItem> getAllPhotoItems() {
		Map<Long, PhotoItem> map = getAllPhotoItemsMap();
		if (map == null) {
			return null;
		}

		ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
		list.clear();

		synchronized (PocketPhotoDoc.class) {
			Set set = map.keySet();
			Iterator iterator = set.iterator();
			while(iterator.hasNext())
			{
				Long key = (Long)iterator.next();
				list.add(map.get(key));
			}
			Collections.sort(list, mPhotoDateDesc);
		}
		return list;
	}

	/**
	 * Clears the map and then copies the entries in, so the caller's map is not kept. A null
	 * argument leaves the map empty.
	 */
	public void setAllPhotoItemsMap(Map<Long, PhotoItem> map) {
		mAllPhotoMap.clear();
		if (map != null) {
			mAllPhotoMap.putAll(map);
		}
	}

	/**
	 * A null item is ignored. An item with an id already present replaces the earlier one.
	 */
	public void putPhotoItem(PhotoItem item) {
		if (item != null) {
			mAllPhotoMap.put(item.getId(), item);
		}
	}



    public Map<Long, PhotoItem> getAllPhotoItemsMap() {
        return mAllPhotoMap;
    }


    public BucketItem getBucketItems(long id) {
        Map<Long, BucketItem> map = getBucketMap();
        if (map == null) {
            return null;
        }

        return map.get(id);
    }


	/**
	 * Returns a copy sorted by name with String.compareTo, so the order is by character code:
	 * uppercase names sort before lowercase ones.
	 */
	public ArrayList<BucketItem> getBucketList() {
		Map<Long, BucketItem> map = getBucketMap();
		if (map == null) {
			return null;
		}
		ArrayList<BucketItem> list = new ArrayList<BucketItem>();
		list.clear();
        synchronized (PocketPhotoDoc.class) {
			Set set = map.keySet();
			Iterator iterator = set.iterator();
			while(iterator.hasNext())
			{
				Long key = (Long)iterator.next();
				list.add(map.get(key));
			}
			Collections.sort(list, mBucketNameAsc);
		}
		return list;
	}


	/**
	 * Clears the map and then copies the entries in; a null argument leaves the bucket map empty.
	 */
	public void setBucketMaps(Map<Long, BucketItem> map) {
    	mBucketMap.clear();
    	if (map != null) {
    		mBucketMap.putAll(map);
    	}
    }


	/**
	 * A new bucket id stores the given item itself. A repeated id keeps the stored item, copies
	 * the new item's preview id and path onto it, and increments its count. For example, putting
	 * three photos of one album in turn leaves one entry that shows the last photo's preview, with
	 * two counts added after the first put.
	 */
	public void putBucket(BucketItem item) {
		if (item != null) {
			if (mBucketMap.containsKey(item.getId())) {
				BucketItem tempItem = mBucketMap.get(item.getId());
				tempItem.setPreviewId(item.getPreviewId());
				tempItem.setPreviewPath(item.getPreviewPath());
				tempItem.addCount();
				mBucketMap.put(item.getId(), tempItem);
			} else {
				mBucketMap.put(item.getId(), item);
			}
		}
    }


	public Map<Long, BucketItem> getBucketMap() {
		return mBucketMap;
	}


	public boolean isLoaderState(final int state) {
		// Plain equality test against the stored loader state code.
		if (mLoaderState == state) {
			return true;
		} else {
			return false;
		}
	}

	public void setLoaderState(final int state) {
		mLoaderState = state;
	}


	/**
	 * Returns a copy in the map's iteration order. It is not sorted, unlike the photo and bucket
	 * lists.
	 */
	public ArrayList<DeviceModel> getDeviceList() {
		Map<String, DeviceModel> map = getDeviceMap();
		if (map == null) {
			return null;
		}
		ArrayList<DeviceModel> list = new ArrayList<DeviceModel>();
		list.clear();
		synchronized (PocketPhotoDoc.class) {
			Set set = map.keySet();
			Iterator iterator = set.iterator();
			while(iterator.hasNext())
			{
				String key = (String)iterator.next();
				list.add(map.get(key));
			}
		}
		return list;
	}

	public void setDeviceMap(Map<String, DeviceModel> map) {
		mDeviceMap.clear();
		if (map != null) {
			mDeviceMap.putAll(map);
		}
	}

	/**
	 * Keyed by address, so the item must not be null.
	 */
	public void putDevice(DeviceModel item) {
		mDeviceMap.put(item.getAddress(), item);
	}

	public Map<String, DeviceModel> getDeviceMap() {
		return mDeviceMap;
	}

	/**
	 * Sorts by name, ascending. Both names must be non-null.
	 */
	Comparator<BucketItem> mBucketNameAsc = new Comparator<BucketItem>() {
		@Override
		public int compare(BucketItem lhs, BucketItem rhs) {
			return lhs.getName().compareTo(rhs.getName());
		}
	};
	
	
	/**
	 * Negates Long.compareTo to put the newest first. For dates 100 and 200, compare(100, 200)
	 * gives -1, which becomes 1, so 200 comes before 100.
	 */
	Comparator<PhotoItem> mPhotoDateDesc = new Comparator<PhotoItem>() {
		@Override
	    public int compare(PhotoItem lhs, PhotoItem rhs) {
			 return ((Long) lhs.getDate()).compareTo(rhs.getDate()) * (-1);
	    }
	};

	/**
	 * Colour resource ids for text samples. getTextSampleColor resolves entry pos, which must be
	 * between 0 and 9.
	 */
	public int[] mTextColor = { R.color.black,	
								R.color.gray,
								R.color.white,
								R.color.yellow,
								R.color.orange,
								R.color.blue,
								R.color.sky,
								R.color.green,
								R.color.purple,
								R.color.pink 
							};	


	public int getTextSampleColor(int pos) {
		return Utils.getColor(mTextColor[pos]);
	}

	/**
	 * Ten ARGB values, in the same order as the colour brushes built in getBrushItems.
	 */
	int[] mBrushColor = { 0xFFF52F36,
									0xFFF8A037,
									0xFFFFF200,
									0xFF7CC576,
									0xFF7DA7D9,
									0xFF184478,
									0xFF8781BD,
									0xFFF5989D,
									0xFF000000,
									0xFFFFFFFF
								};

	/**
	 * Selection drawables for the ten resource brushes, in the same order as in getBrushItems.
	 */
	int[] mBrushRes = { R.drawable.select_b11,	
			R.drawable.select_b12,
			R.drawable.select_b13,
			R.drawable.select_b14,
			R.drawable.select_b15,
			R.drawable.select_b16,
			R.drawable.select_b17,
			R.drawable.select_b18,
			R.drawable.select_b19,
			R.drawable.select_b20 
		};	

	/**
	 * Builds the rows for one settings screen, chosen by type; an unknown type returns an empty
	 * list. Row summaries come from getMainInfoString, which falls back to the not-connected text,
	 * so the lists can be built with no device connected.
	 */
	public ArrayList<SettingItem> getSettingList(int type) {
    	ArrayList<SettingItem> list = new ArrayList<SettingItem>();
    	list.clear();

    	String title = null;

		DeviceModel dev = getConnectDeviceItem();

		switch (type) {
			case Define.VIEW_DEVICE_INFO_ID:
				// Device info screen: status, model name, MAC address, plus battery, total prints
				// and firmware rows while isSppSupportModel() is true.
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.device_info_status), getMainInfoString(Define.VIEW_DEVICE_STATUS_ID), Define.VIEW_DEVICE_STATUS_ID));
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.device_model_name), getMainInfoString(Define.VIEW_DEVICE_MODEL_NAME), Define.VIEW_DEVICE_MODEL_NAME));

				if (isSppSupportModel()) {
					// 배터리, 전체 프린트 매수
					list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_BATTERY_ITEM, null, Utils.getString(R.string.device_info_battery_status), getMainInfoString(Define.VIEW_BATTERY_STATUS_ID), Define.VIEW_BATTERY_STATUS_ID));
					list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.device_info_total_printing_page), getMainInfoString(Define.VIEW_PRINTING_PAGE_ID), Define.VIEW_PRINTING_PAGE_ID));
				}
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.device_info_mac_info), getMainInfoString(Define.VIEW_MAC_INFO_ID) , Define.VIEW_MAC_INFO_ID));

				if (isSppSupportModel()) {
					list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.device_info_firmware_version), getMainInfoString(Define.VIEW_FIRMWARE_VER_ID) , Define.VIEW_FIRMWARE_VER_ID));
					// The TMD version row is added only when a device is present and its model
					// type is not TYPE_PC389.
					if (dev != null) {
						if (dev.getDeviceModelType() != DataParseHelper.TYPE_PC389) {
							list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.device_info_tmd_version), getMainInfoString(Define.VIEW_TMD_VER_ID) , Define.VIEW_TMD_VER_ID));
						}
					}
				}
				break;

			case Define.VIEW_PRINT_SETTING_ID:
				// Page size is always listed. The print mode and auto time off rows need
				// isSppSupportModel(), which is also true when no device is connected.
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.print_setting_page_size), getMainInfoString(Define.VIEW_PAGE_SIZE_ID) , Define.VIEW_PAGE_SIZE_ID));
				if (isSppSupportModel()) {
					list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.print_setting_print_mode), getMainInfoString(Define.VIEW_PRINT_TYPE_ID) , Define.VIEW_PRINT_TYPE_ID));
					list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM, null, Utils.getString(R.string.print_setting_auto_time_off), getMainInfoString(Define.VIEW_AUTO_TIME_OFF_ID) , Define.VIEW_AUTO_TIME_OFF_ID));
				}
				break;


			case Define.VIEW_PRINT_POWER_OFF_ID:
				// Adds one check row per timeout, checked when it equals the saved value. The off
				// row is added only when the connected device's name allows auto time off, so with
				// no device only the three minute-based rows appear.
				int value = getPreferencesAutotimeOff();
				boolean result = getInstance().isAutoTimeOffEnabled();
				if (result) {
					list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_CHECK_ITEM, null, DataParseHelper.getInstance().getAutoTimeOffString(PocketPhotoManager.TIMEOUT_OFF), value == PocketPhotoManager.TIMEOUT_OFF, PocketPhotoManager.TIMEOUT_OFF));
				}
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_CHECK_ITEM, null, DataParseHelper.getInstance().getAutoTimeOffString(PocketPhotoManager.TIMEOUT_3MIN), value == PocketPhotoManager.TIMEOUT_3MIN, PocketPhotoManager.TIMEOUT_3MIN));
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_CHECK_ITEM, null, DataParseHelper.getInstance().getAutoTimeOffString(PocketPhotoManager.TIMEOUT_5MIN), value == PocketPhotoManager.TIMEOUT_5MIN, PocketPhotoManager.TIMEOUT_5MIN));
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_CHECK_ITEM, null, DataParseHelper.getInstance().getAutoTimeOffString(PocketPhotoManager.TIMEOUT_10MIN), value == PocketPhotoManager.TIMEOUT_10MIN, PocketPhotoManager.TIMEOUT_10MIN));
				break;


			case Define.VIEW_PRINT_CONNECT_MODE_ID:
				// The NFC row appears only for NFC models. The Bluetooth switch shows the
				// adapter's current state, and the shake switch shows the saved flag.
				if (isNFCModel()) {
					list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ITEM, null, Utils.getString(R.string.nfc), null, Define.VIEW_NFC_ID));
				}
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_SWITCH_ITEM, null, Utils.getString(R.string.bluetooth), isBluetoothStateEnabled(), Define.VIEW_BLUETOOTH_ID));
				list.add(new SettingItem(SettingSubListTypeAdapter.ITEM_VIEW_TYPE_ONE_TITLE_SWITCH_ITEM, null, Utils.getString(R.string.shake_print), getPreferencesShakePrintEnabled(), Define.VIEW_SHAKE_PRINT_ID));
				break;


			case Define.VIEW_SETTING_ID:
				// Rows of type 0 that carry only a title act as section headers. The auto save row
				// needs a connected OPP client model. The manual row needs a connected device
				// outside the firmware-unsupported set.
				list.add(new SettingItem(0, Utils.getString(R.string.device_print), null, null, 0));

				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_TWO_TITLE_ITEM, null, Utils.getString(R.string.device_info), getMainInfoString(Define.VIEW_DEVICE_INFO_ID), Define.VIEW_DEVICE_INFO_ID));
				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_TWO_TITLE_ITEM, null, Utils.getString(R.string.print_setting), getMainInfoString(Define.VIEW_PRINT_SETTING_ID), Define.VIEW_PRINT_SETTING_ID));
				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_TWO_TITLE_ITEM, null, Utils.getString(R.string.print_connect_mode), getMainInfoString(Define.VIEW_PRINT_CONNECT_MODE_ID), Define.VIEW_PRINT_CONNECT_MODE_ID));

				// auto save
				if (dev != null) {
					if (dev != null && isOppClientModel()) {
						list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_TWO_TITLE_ITEM, null, Utils.getString(R.string.pocketphoto_auto_save), getMainInfoString(Define.VIEW_AUTO_SAVE_MODE_ID), Define.VIEW_AUTO_SAVE_MODE_ID));
					}
				}

				list.add(new SettingItem(0, Utils.getString(R.string.etc), null, null, 0));
				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ITEM, null, Utils.getString(R.string.buy_film), null, Define.VIEW_BUY_PAPER_ID));
				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ITEM, null, Utils.getString(R.string.used_guide), null, Define.VIEW_USED_MANUAL_ID));

				if(dev != null) {
					if(!DataParseHelper.getInstance().isFwNotSupportDevice(dev.getName())) {
						list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ITEM, null, Utils.getString(R.string.manual), null, Define.VIEW_MANUAL_ID));
					}
				}

				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ITEM, null, Utils.getString(R.string.terms), null, Define.VIEW_TERMS_ID));
				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ITEM, null, Utils.getString(R.string.open_source_license), null, Define.VIEW_OPEN_SOURCE_LICENSE_ID));
				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_ONE_TITLE_ITEM, null, Utils.getString(R.string.private_info_protect), null, Define.VIEW_PRIVATE_INFO_PROTECT_ID));
				
				title = Utils.getString(R.string.version_info);
				String version = Utils.getStringFormat(R.string.app_copyright, Utils.getString(R.string.app_version));
				list.add(new SettingItem(SettingMainAdapter.ITEM_VIEW_TYPE_TWO_TITLE_ITEM, null, title, version, 0));

				break;
		}



    	return list;
	}


	/**
	 * Returns the summary text for one row type. It starts from the not-connected text, and that
	 * text is returned when no device is connected, when a guarded value is negative, or when any
	 * exception is thrown inside the switch.
	 */
	private String getMainInfoString(int type) {
		String str = Utils.getString(R.string.device_not_connect);

		DeviceModel dev = getConnectDeviceItem();
		try {
			switch (type) {
				case Define.VIEW_DEVICE_INFO_ID:
					if (dev != null) {
						// Status from the device error code. It is replaced by the receiving-image
						// text whenever the OPP server is not idle.
						str = DataParseHelper.getInstance().getDeviceStatus(dev.getErrorCode());

						boolean retVal = PocketPhotoManager.getInstance().getOppServerService().isShareState(BluetoothOppService.SHARE_STATE_IDLE);
						if (retVal == false) {
							str = Utils.getString(R.string.device_info_state_receiving_image);
						}
						Log.d(LOG_TAG, "returnStr: " + str);
					}
					break;
				case Define.VIEW_PRINT_SETTING_ID:
					if (dev != null) {
						// The device model type is passed as the paper-size key. When both print
						// mode and auto time off are non-negative, the text becomes "size, mode,
						// off time"; otherwise it is the size alone.
						int paper_size = dev.getDeviceModelType();
						String paperSize = DataParseHelper.getInstance().getPaperSizeString(paper_size);
						str = paperSize;

						if (dev.getPrintMode() >= 0 && dev.getAutoTimeOff() >= 0) {
							String mode = DataParseHelper.getInstance().getPrintModeString(dev.getPrintMode());
							String offTime = DataParseHelper.getInstance().getAutoTimeOffString(dev.getAutoTimeOff());
							Log.d(LOG_TAG, "paperSize: " + paperSize + ", mode: " + mode + ", timeOff: " + offTime);
							str = paperSize + ", " + mode + ", " + offTime;
						}
					}
					break;
				case Define.VIEW_PRINT_CONNECT_MODE_ID:
					// Joins the parts with comma separators: NFC first only for NFC models, then
					// Bluetooth, then shake. The result has three parts or two.
					String nfc = "";
					String bluetooth = "";
					String shake = "";

					// nfc
					if (isNFCModel()) {
						nfc = Utils.getString(R.string.device_print_connect_mode_nfc) + ", ";
					}

					bluetooth = Utils.getString(R.string.device_print_connect_mode_bluetooth) + ", ";
					shake = Utils.getString(R.string.device_print_connect_mode_shake);

					str = nfc + bluetooth + shake;
					break;
				case Define.VIEW_AUTO_SAVE_MODE_ID:
					getInstance().getFirmwareVer();

					// Depends only on the saved preference, so this row text is set even when no
					// device is connected.
					if (getPreferencesIsAutoSaveMode()) {
						str = Utils.getString(R.string.use);
					} else {
						str = Utils.getString(R.string.not_use);
					}

					break;
				case Define.VIEW_DEVICE_STATUS_ID:
					if (dev != null) {
						str = DataParseHelper.getInstance().getDeviceStatus(dev.getErrorCode());

						boolean retVal = PocketPhotoManager.getInstance().getOppServerService().isShareState(BluetoothOppService.SHARE_STATE_IDLE);
						if (retVal == false) {
							str = Utils.getString(R.string.device_info_state_receiving_image);
						}
					}
					break;
				case Define.VIEW_DEVICE_MODEL_NAME:
					if (dev != null) {
						String name = dev.getName();
						Log.d(LOG_TAG, "name: " + name);

						str = name;
					}
					break;
				case Define.VIEW_BATTERY_STATUS_ID:
					if (dev != null) {
						int battery = dev.getBattery();

						// A negative battery value keeps the fallback text; for example 80 becomes
						// "80 %".
						if (battery >= 0) {
							str = battery + " %";
						}
					}
					break;
				case Define.VIEW_PRINTING_PAGE_ID:
					if (dev != null) {
						int printCount = dev.getPrintCount();
						// A negative count keeps the fallback text; otherwise the count is
						// inserted into the n_page format string.
						if (printCount >= 0) {
							str = String.format(Utils.getString(R.string.n_page), printCount);
						}
					}
					break;
				case Define.VIEW_MAC_INFO_ID:
					if (dev != null) {
						str = dev.getAddress();
					}
					break;
				case Define.VIEW_FIRMWARE_VER_ID:
					if (dev != null) {
						String ver = dev.getFirmwareVer();
						String name = dev.getName();
						if (ver != null) {
							// Passes the name too, so firmware-unsupported devices get the plain
							// version text and not the newest-version text.
							str = getInstance().getFirmwareStatus(name, ver);
						}
					}
					break;
				case Define.VIEW_TMD_VER_ID:
					if (dev != null) {
						if (dev.getTMDVer() != null) {
							// Prefixes "v " to the TMD version; a null version keeps the fallback
							// text.
							str = "v " + String.format(Locale.US, "%s", dev.getTMDVer());
						}
					}
					break;
				case Define.VIEW_PRINT_TYPE_ID:
					if (dev != null) {
						// A negative print mode keeps the fallback; otherwise DataParseHelper maps
						// the mode code to its label.
						if (dev.getPrintMode() >= 0) {
							str = DataParseHelper.getInstance().getPrintModeString(dev.getPrintMode());
						}
					}
					break;
				case Define.VIEW_PAGE_SIZE_ID:
					if (dev != null) {
						int paper_size = dev.getDeviceModelType();
						str = DataParseHelper.getInstance().getPaperSizeString(paper_size);
					}
					break;
				case Define.VIEW_AUTO_TIME_OFF_ID:
					if (dev != null) {
						// A negative timeout keeps the fallback text, the same guard used in the
						// print setting summary above.
						if (dev.getAutoTimeOff() >= 0) {
							str = DataParseHelper.getInstance().getAutoTimeOffString(dev.getAutoTimeOff());
						}
					}
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return str;
	}

	/**
	 * Pairs keys and descriptions by index. descs must have at least as many entries as db, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void putStickerDesc(final String[] db, final String[] descs){
		for(int i=0; i<db.length; i++){
			String path = db[i];
			String desc = descs[i];
			mStickerDescMap.put(path, desc);
		}
	}

	/**
	 * Forty sticker names in four groups of ten. The order must match R.array.desc_sticker_figure,
	 * because putStickerDesc pairs the two arrays by index.
	 */
	String[] figure_data ={		"sticker_full_heart_01",
								"sticker_full_heart_02",
								"sticker_full_heart_03",
								"sticker_full_heart_04",
								"sticker_full_heart_05",
								"sticker_full_heart_06",
								"sticker_full_heart_07",
								"sticker_full_heart_08",
								"sticker_full_heart_09",
								"sticker_full_heart_10",
										
								"sticker_full_star_01",	
								"sticker_full_star_02",	
								"sticker_full_star_03",	
								"sticker_full_star_04",	
								"sticker_full_star_05",	
								"sticker_full_star_06",	
								"sticker_full_star_07",	
								"sticker_full_star_08",	
								"sticker_full_star_09",	
								"sticker_full_star_10",	
		
								"sticker_full_flower_01",
								"sticker_full_flower_02",
								"sticker_full_flower_03",
								"sticker_full_flower_04",
								"sticker_full_flower_05",
								"sticker_full_flower_06",
								"sticker_full_flower_07",
								"sticker_full_flower_08",
								"sticker_full_flower_09",
								"sticker_full_flower_10",
		
								"sticker_full_light_01",
								"sticker_full_light_02",
								"sticker_full_light_03",
								"sticker_full_light_04",
								"sticker_full_light_05",
								"sticker_full_light_06",
								"sticker_full_light_07",
								"sticker_full_light_08",
								"sticker_full_light_09",
								"sticker_full_light_10"
		};
		


	/**
	 * Ten names each for the feeling, props, makeup and text groups, paired by index with their
	 * description arrays.
	 */
	String[] feeling_data ={	"sticker_full_feeling_01",
								"sticker_full_feeling_02",
								"sticker_full_feeling_03",
								"sticker_full_feeling_04",
								"sticker_full_feeling_05",
								"sticker_full_feeling_06",
								"sticker_full_feeling_07",
								"sticker_full_feeling_08",
								"sticker_full_feeling_09",
								"sticker_full_feeling_10"
			};
	
	
	String[] props_data ={		"sticker_full_props_01",
								"sticker_full_props_02",
								"sticker_full_props_03",
								"sticker_full_props_04",
								"sticker_full_props_05",
								"sticker_full_props_06",
								"sticker_full_props_07",
								"sticker_full_props_08",
								"sticker_full_props_09",
								"sticker_full_props_10"		
			};
	

	
	String[] makeup_data ={		"sticker_full_makeup_01",
								"sticker_full_makeup_02",
								"sticker_full_makeup_03",
								"sticker_full_makeup_04",
								"sticker_full_makeup_05",
								"sticker_full_makeup_06",
								"sticker_full_makeup_07",
								"sticker_full_makeup_08",
								"sticker_full_makeup_09",
								"sticker_full_makeup_10"		
			};
		
	
	String[] text_data ={		"sticker_full_text_01",
								"sticker_full_text_02",
								"sticker_full_text_03",
								"sticker_full_text_04",
								"sticker_full_text_05",
								"sticker_full_text_06",
								"sticker_full_text_07",
								"sticker_full_text_08",
								"sticker_full_text_09",
								"sticker_full_text_10"		
			};

	/**
	 * Maps sticker names to their descriptions. It is empty until initStickerDescItems runs.
	 */
	Map<String, String> mStickerDescMap = new HashMap<String, String>();

    public Map<String, String> getStickerDescMap(){
	    return mStickerDescMap;
    }

    public String getStickerDesc(String path){
        return mStickerDescMap.get(path);
    }

	/**
	 * Replaces the map with a new one, so a reference obtained earlier from getStickerDescMap
	 * keeps the old contents. Descriptions come from string arrays in the current locale, so
	 * calling this again after a language change rebuilds them.
	 */
	public void initStickerDescItems() {
        mStickerDescMap = new HashMap<String, String>();
        mStickerDescMap.clear();
		String[] arrFigure = Utils.getStringArray(R.array.desc_sticker_figure);
		String[] arrFeeling = Utils.getStringArray(R.array.desc_sticker_feeling);
		String[] arrProps = Utils.getStringArray(R.array.desc_sticker_props);
		String[] arrMakeup = Utils.getStringArray(R.array.desc_sticker_makeup);
		String[] arrText = Utils.getStringArray(R.array.desc_sticker_text);

        putStickerDesc(figure_data, arrFigure);
        putStickerDesc(feeling_data, arrFeeling);
        putStickerDesc(props_data, arrProps);
        putStickerDesc(makeup_data, arrMakeup);
        putStickerDesc(text_data, arrText);
	}

	
	/**
	 * Only type 102 produces items: six sticker tabs with types 0 to 5; any other type returns an
	 * empty list. The first tab holds the saved favourites as an array. The other tabs reference
	 * the fixed name arrays themselves, not copies.
	 */
	public List<EditItem> getEditItems(int type) {
		ArrayList<EditItem> list = new ArrayList<EditItem>();
		list.clear();

		switch (type) {
			// sticker sub menus
			case 102: {
				// The sub-menu array must have at least six entries, since indexes 0 to 5 are
				// read.
				String[] stickerSubMenus = Utils.getStringArray(R.array.desc_sticker_sub_menus);

				EditItem item1 = new EditItem();
				item1.setValue(EditItem.KEY_TYPE, 0);
				item1.setValue(EditItem.KEY_ICON, R.drawable.sticker_ic_01_foc);
				item1.setValue(EditItem.KEY_NAME, stickerSubMenus[0]);
				Set<String> getSetS = getPreferencesFavoritesStickerList();
				String[] val = Utils.getSetStringToArray(getSetS);
				Log.d(LOG_TAG, "val" + val);
				item1.setValue(EditItem.KEY_DATA, val);

				EditItem item2 = new EditItem();
				item2.setValue(EditItem.KEY_TYPE, 1);
				item2.setValue(EditItem.KEY_ICON, R.drawable.sticker_ic_02_foc);
				item2.setValue(EditItem.KEY_NAME, stickerSubMenus[1]);
				item2.setValue(EditItem.KEY_DATA, figure_data);

				EditItem item3 = new EditItem();
				item3.setValue(EditItem.KEY_TYPE, 2);
				item3.setValue(EditItem.KEY_ICON, R.drawable.sticker_ic_03_foc);
				item3.setValue(EditItem.KEY_NAME, stickerSubMenus[2]);
				item3.setValue(EditItem.KEY_DATA, feeling_data);

				EditItem item4 = new EditItem();
				item4.setValue(EditItem.KEY_TYPE, 3);
				item4.setValue(EditItem.KEY_ICON, R.drawable.sticker_ic_04_foc);
				item4.setValue(EditItem.KEY_NAME, stickerSubMenus[3]);
				item4.setValue(EditItem.KEY_DATA, props_data);

				EditItem item5 = new EditItem();
				item5.setValue(EditItem.KEY_TYPE, 4);
				item5.setValue(EditItem.KEY_ICON, R.drawable.sticker_ic_05_foc);
				item5.setValue(EditItem.KEY_NAME, stickerSubMenus[4]);
				item5.setValue(EditItem.KEY_DATA, makeup_data);

				EditItem item6 = new EditItem();
				item6.setValue(EditItem.KEY_TYPE, 5);
				item6.setValue(EditItem.KEY_ICON, R.drawable.sticker_ic_06_foc);
				item6.setValue(EditItem.KEY_NAME, stickerSubMenus[5]);
				item6.setValue(EditItem.KEY_DATA, text_data);

				list.add(item1);
				list.add(item2);
				list.add(item3);
				list.add(item4);
				list.add(item5);
				list.add(item6);
			}
			break;
		}

		return list;
	}

	
	/**
	 * Built once from indexes 1 through 15, giving 15 collages. The descriptions come from entries
	 * 1 to 15, so desc_collage_list needs at least 16 entries.
	 */
	public ArrayList<BaseFrameItem> getCollageList() {
    	if (mCollageList == null) {
			mCollageList = new ArrayList<BaseFrameItem>();
			mCollageList.clear();
			String[] arrCollage = Utils.getStringArray(R.array.desc_collage_list);
			for (int i = 1; i < 16; i++) {
				mCollageList.add(new CollageItem(getContext(), i, arrCollage[i]));
			}
		}
    	
    	return mCollageList;
	}
		
	
	/**
	 * Uses indexes 0 to 31 except 7, giving 31 frames. Each frame keeps its index as its id, so
	 * the ids jump from 6 to 8.
	 */
	public ArrayList<BaseFrameItem> getFrameList() {
    	if (mFrameList == null) {
    		mFrameList = new ArrayList<BaseFrameItem>();
    		mFrameList.clear();
    		String[] arrFrame = Utils.getStringArray(R.array.desc_frame_list);
            for (int i = 0; i < 32; i++) {
            	if (i == 7 ) continue;
            	mFrameList.add(new FrameItem(getContext(), i, arrFrame[i]));
            }
    	}
    	
    	return mFrameList;
	}

	
	/**
	 * Sixteen letters with ids 0 to 15, each using the description at the same index.
	 */
	public ArrayList<BaseFrameItem> getLetterList() {
    	if (mLetterList == null) {
    		mLetterList = new ArrayList<BaseFrameItem>();
    		mLetterList.clear();
    		String[] arrLetter = Utils.getStringArray(R.array.desc_letter_list);
            for (int i = 0; i < 16; i++) {
            	mLetterList.add(new LetterItem(getContext(), i, arrLetter[i]));
            }
    	}
    	
    	return mLetterList;
	}
		
	
	/**
	 * Uses the selected photo's date for the date hint, or the current time when the date is 0,
	 * formatted as yyyy.MM.dd.E. The selected id must exist in mAllPhotoMap, or item is null and
	 * getDate throws.
	 */
	public List<QRCodeItem> getQRCodeList() {
		PhotoItem item = getPhotoItems(getSelectPhotoId());
		long date = item.getDate();
		item.getLocation();

		ArrayList<QRCodeItem> list = new ArrayList<QRCodeItem>();
		list.clear();

		// Seven fields, all unchecked at first. Input type codes follow the fields, not the list
		// order: date 0, location 5, name 1, phone 2, email 3, URL 4, memo 6.
		QRCodeItem item1 = new QRCodeItem();
		item1.setValue("key_title", Utils.getString(R.string.date));
		item1.setValue("key_is_check", false);
		item1.setValue("key_hint", (date != 0) ? Utils.getDateFormat(date, "yyyy.MM.dd.E") : Utils.getDateFormat(System.currentTimeMillis(), "yyyy.MM.dd.E"));
		item1.setValue("key_input_type", 0);

		QRCodeItem item2 = new QRCodeItem();
		item2.setValue("key_title", Utils.getString(R.string.loc));
		item2.setValue("key_is_check", false);
		item2.setValue("key_hint", Utils.getString(R.string.hint_loc));
		item2.setValue("key_input_type", 5);

		QRCodeItem item3 = new QRCodeItem();
		item3.setValue("key_title", Utils.getString(R.string.name));
		item3.setValue("key_is_check", false);
		item3.setValue("key_hint", Utils.getString(R.string.hint_name));
		item3.setValue("key_input_type", 1);

		QRCodeItem item4 = new QRCodeItem();
		item4.setValue("key_title", Utils.getString(R.string.phone_number));
		item4.setValue("key_is_check", false);
		item4.setValue("key_hint", Utils.getString(R.string.hint_phone_number));
		item4.setValue("key_input_type", 2);

		QRCodeItem item5 = new QRCodeItem();
		item5.setValue("key_title", Utils.getString(R.string.email));
		item5.setValue("key_is_check", false);
		item5.setValue("key_hint", Utils.getString(R.string.hint_email));
		item5.setValue("key_input_type", 3);

		QRCodeItem item6 = new QRCodeItem();
		item6.setValue("key_title", Utils.getString(R.string.url));
		item6.setValue("key_is_check", false);
		item6.setValue("key_hint", Utils.getString(R.string.default_url));
		item6.setValue("key_input_type", 4);

		QRCodeItem item7 = new QRCodeItem();
		item7.setValue("key_title", Utils.getString(R.string.memo));
		item7.setValue("key_is_check", false);
		item7.setValue("key_hint", Utils.getString(R.string.hint_memo));
		item7.setValue("key_input_type", 6);

		list.add(item1);
		list.add(item2);
		list.add(item3);
		list.add(item4);
		list.add(item5);
		list.add(item6);
		list.add(item7);

		return list;
	}

	/**
	 * Built once. Ten colour brushes pair a thumbnail, an ARGB value and a description by index.
	 * Ten resource brushes follow, each with a thumbnail, a selection drawable, stroke drawables
	 * and a description. Positions 0 to 9 are colour and 10 to 19 are resource, the indexes
	 * getCurrentBrushSample expects.
	 */
	public List<BrushItem> getBrushItems() {
		if (mBrushList == null) {
			int[] colors_thumb = { R.drawable.thumb_b1,
					R.drawable.thumb_b2,
					R.drawable.thumb_b3,
					R.drawable.thumb_b4,
					R.drawable.thumb_b5,
					R.drawable.thumb_b6,
					R.drawable.thumb_b7,
					R.drawable.thumb_b8,
					R.drawable.thumb_b9,
					R.drawable.thumb_b10 };

			int[] colors = { 0xFFF52F36,
					0xFFF8A037,
					0xFFFFF200,
					0xFF7CC576,
					0xFF7DA7D9,
					0xFF184478,
					0xFF8781BD,
					0xFFF5989D,
					0xFF000000,
					0xFFFFFFFF };

			String[] arrColorDesc = Utils.getStringArray(R.array.desc_brush_color);
			String[] arrDrawDesc = Utils.getStringArray(R.array.desc_brush_res);

			mBrushList = new ArrayList<BrushItem>();
			mBrushList.clear();
			for (int i = 0; i < 10; i++) {
				// A colour brush uses its ARGB value both as its select value and as the single
				// entry of its stroke array.
				mBrushList.add(new BrushItem(BrushItem.TYPE.COLOR, colors_thumb[i], colors[i], new int[]{colors[i]}, arrColorDesc[i]));
			}

			// Each resource brush takes its description from arrDrawDesc, entries 0 to 9 in order,
			// so desc_brush_res must have ten entries.
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b11,
								 R.drawable.select_b11,
								 new int[]{R.drawable.draw_b11_01,
								 R.drawable.draw_b11_02}, arrDrawDesc[0]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b12,
								 R.drawable.select_b12,
								 new int[]{R.drawable.draw_b12_01,
								 R.drawable.draw_b12_02,
								 R.drawable.draw_b12_03}, arrDrawDesc[1]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b13,
								 R.drawable.select_b13,
								 new int[]{R.drawable.draw_b13_01,
								 R.drawable.draw_b13_02}, arrDrawDesc[2]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b14,
								 R.drawable.select_b14,
								 new int[]{R.drawable.draw_b14}, arrDrawDesc[3]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b15,
								 R.drawable.select_b15,
								 new int[]{R.drawable.draw_b15_01,
								 R.drawable.draw_b15_02}, arrDrawDesc[4]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b16,
								 R.drawable.select_b16,
								 new int[]{R.drawable.draw_b16_01,
								 R.drawable.draw_b16_02}, arrDrawDesc[5]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b17,
								 R.drawable.select_b17,
								 new int[]{R.drawable.draw_b17_01,
								 R.drawable.draw_b17_02}, arrDrawDesc[6]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b18,
								 R.drawable.select_b18,
								 new int[]{R.drawable.draw_b18_01,
								 R.drawable.draw_b18_02}, arrDrawDesc[7]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b19,
								 R.drawable.select_b19,
								 new int[]{R.drawable.draw_b19_01,
								 R.drawable.draw_b19_02}, arrDrawDesc[8]));
			mBrushList.add(new BrushItem(BrushItem.TYPE.RESOURCE,
								 R.drawable.thumb_b20,
								 R.drawable.select_b20,
								 new int[]{R.drawable.draw_b20_01,
								 R.drawable.draw_b20_02}, arrDrawDesc[9]));
		}

		return mBrushList;
	}
	
	/**
	 * Screen identifiers with fixed ids 1 to 27, and 33 for FIRMWARE. getId returns the fixed id,
	 * which differs from the ordinal; FIRMWARE's ordinal is 27.
	 */
	public enum APP_POS{
		INTRO(1),
		PERMISSION(2),
		COACH_MARK_PHOTO(3),
		COACH_MARK_EDIT(4),
		COACH_MARK_PRINT(5),
		PHOTO_VIEW(6),
		EDIT(7),
		SETTING(8),
		GALLERY(9),
		GALLERY_BUCKET(10),
		QR_CODE_GENERATOR(11),
		QR_CODE_MAP(12),
		INPUT_TEXT(13),
		PRINT(14),
		DEVICE_CONNECT(15),
		DEVICE_INFO(16),
		PRINT_SETTING(17),
		PRINT_TYPE(18),
		PRINT_POWER_OFF(19),
		PRINT_CONNECT_MODE(20),
		AUTO_SAVE_MODE(21),
		BUY_PAPER(22),
		USED_MANUAL(23),
		MANUAL(24),
		TERMS(25),
		OPEN_SOURCE_LICENSE(26),
		PRIVATE_INFO_PROTECT(27),
        FIRMWARE(33);

		private int mId;

		APP_POS(int id) {
			mId = id;
		}

		public int getId() {
			return mId;
		}
	}

}
