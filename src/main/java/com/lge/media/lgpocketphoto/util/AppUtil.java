/*
 * Keeps one process-wide instance, built from the first Activity passed to initAppUtil, that
 * caches the application context, its resources, a private store named "preferences" and the
 * display density and size. Many static helpers read that instance and return null, 0, false or
 * true when it has not been built yet. Preference helpers read a key with a default and write it
 * back with commit, some as one-shot first-run flags. Other static helpers cover a single shared
 * toast, SNS worker lookup, JPEG saving, dialog sizing, SIM or network country lookup, Play Store
 * launch and recording the connected printer model as exclusive flags.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.sns.cyworld.CyWorldWorker;
import com.lge.media.lgpocketphoto.sns.facebook.FacebookWorker;
import com.lge.media.lgpocketphoto.sns.twitter.TwitterWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/*
 * Applictaion Util Class
 */
public class AppUtil {
	/**
	 * These ids are the cases in getSnsWorker, and any other id gets null there.
	 */
	public static final int SNS_CYWORLD = 0;
	public static final int SNS_FACEBOOK = 3;
	public static final int SNS_TWITTER = 4;

	/**
	 * Keys in the "preferences" store opened by the constructor. setConnectModel writes all five
	 * is_pd flags together, so at most one of them is true after it runs.
	 */
	public static final String PREFERENCES_APP_START			= "app_start";
	public static final String PREFERENCES_DETAIL_START			= "detail_start";
	public static final String PREFERENCES_CAMERA_FIRST			= "camera_first";
	public static final String PREFERENCES_CALENDAR_VIEW_TYPE	= "calendar_view_type";
	public static final String PREFERENCES_FIRMWARE_UPDATE		= "firmware_update";
	public static final String PREFERENCES_IS_PD238				= "is_pd238";
	public static final String PREFERENCES_IS_PD241				= "is_pd241";
	public static final String PREFERENCES_IS_PD251				= "is_pd251";
	public static final String PREFERENCES_IS_PD261				= "is_pd261";
	public static final String PREFERENCES_IS_PD269				= "is_pd269";
	public static final String PREFERENCES_PRINT_MODE			= "print_mode";
	public static final String PREFERENCES_LATEST_MAC			= "latest_mac";
	public static final String PREFERENCES_PRINT_AUTOTIME_OFF	= "autotime_off";

	public static final String PREFERENCES_NOLOOK_CHECK			= "nolook_check";
	public static final String PREFERENCES_NOLOOK_STICKY_CHECK	= "nolook_sticky_check";
	public static final String PREFERENCES_NOLOOK_MAP_CHECK	    = "nolook_map_check";

	public static final String PREFERENCES_PROFILE_NAME				= "profile";
	public static final String PREFERENCES_PROFILE_ITEM_USERNAME	= "user_name";
	public static final String PREFERENCES_PROFILE_ITEM_USERTEL		= "user_tel";
	public static final String PREFERENCES_PROFILE_ITEM_USEREMAIL	= "user_email";
	public static final String PREFERENCES_PROFILE_ITEM_USERWEB		= "user_web";

	public static final String PREFERENCES_SIZE_OF_FIRMWARE		= "size_of_firmware";
	public static final String PREFERENCES_FIRMWARE_VERSION		= "firmware_version";
	public static final String PREFERENCES_FW_DOWNLOAD_URL		= "firmware_download_url";

	public static final String APK_VERSION	= "apk_version";
	public static final String PREFERENCES_PRINTER_MODEL		= "printer_model";
	public static final String PREFERENCES_1STGEN_TMD_VERSION	= "firstgen_tmd_version";
	public static final String PREFERENCES_2NDGEN_TMD_VERSION	= "secondgen_tmd_version";
	
	public static final String PREFERENCES_PRINT_SETTING		= "print_setting";

	public static final String PREFERENCES_GIFTISHOW_UPDATE     = "giftishow_update";


	/**
	 * This is shared by all callers through getDialogActivity and setDialogActivity, and the last
	 * value set wins.
	 */
	public static Activity mDialogActivity;

	public static boolean bMounted=false;

	// MEMORY_LOG
	public static boolean bMemLog = false;
	public static ActivityManager mmanager;
	public static ActivityManager.MemoryInfo minfo;
	public static int galleryIdx = -1;
	public static String mSelectPath = null;
	public static int mBitmapError = 0;
	public static final int OUT_OF_MEMORY = 1;
	public static final int EXCEPTION = 2;

	/**
	 * Only one toast is held. createToast replaces it, so setToastGravity, showToast and
	 * cancelToast act on the most recently created one.
	 */
	private static Toast mToast;
	
	protected static AppUtil mInstance = null;

	protected Context mContext = null;	
	protected Resources mResources = null;
	protected SharedPreferences mPreferences = null;

	/**
	 * This default only shows before construction, because the constructor overwrites it with the
	 * real display density.
	 */
	protected float mDensity = 0.75f;
	protected int mMaxImageSize = 0;
	protected int mMinImageSize = 0;
	protected GPSProvider mGPS = null;
	
	/**
	 * The cached context is the application context, so it outlives the activity. The activity is
	 * used only to read its window's display metrics.
	 */
	protected AppUtil(Activity activity) {
		Context cont = activity.getApplicationContext();
		mContext = cont;
		mResources = cont.getResources();
		mPreferences = cont.getSharedPreferences("preferences", Context.MODE_PRIVATE );
		
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		// This is independent of orientation. For example, 1080x1920 or 1920x1080 both give max
		// 1920 and min 1080.
		mMaxImageSize = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
		mMinImageSize = metrics.widthPixels  > metrics.heightPixels? metrics.heightPixels : metrics.widthPixels;

		// MEMORY LOG
		if(bMemLog){
			mmanager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			minfo = new ActivityManager.MemoryInfo();
		}
	}

	/**
	 * The first call wins. Later activities are ignored, and the cached metrics are not refreshed.
	 */
	public static AppUtil initAppUtil(Activity activity) {
		if (mInstance != null) {
			return mInstance;
		} else {
			mInstance = new AppUtil(activity);
			return mInstance;
		}
	}

	public static AppUtil getInstance() {
		return mInstance;
	}
	
	public static Context getContext() {
		return (mInstance == null) ? null : mInstance.mContext;
	}

	/**
	 * The division is between ints, so the result is truncated before the comparison. For example,
	 * 1080 px at 480 dpi gives 2, which is not above 2.0, so the result is false. 1200 px at 240
	 * dpi gives 5, so the result is true.
	 */
	public static boolean isTablet(Context context){
		int portrait_width_pixel = Math.min(context.getResources().getDisplayMetrics().widthPixels, 
				context.getResources().getDisplayMetrics().heightPixels);
		int dots_per_virtual_inch =  context.getResources().getDisplayMetrics().densityDpi;
		float virtual_width_inch = portrait_width_pixel / dots_per_virtual_inch; 
		return (virtual_width_inch > 2.0) ? true : false;
	}


	public static Activity getDialogActivity()
	{
		return mDialogActivity;
	}

	public static void setDialogActivity(Activity mActivity)
	{
		mDialogActivity = mActivity;
		return;
	}


	/**
	 * The device model is compared case-insensitively with each fixed entry, and the first match
	 * returns true.
	 */
	public static boolean checkModel() {
		String tModels[] = {
				"MB860", "MB861", "MB525", "XT910S" };
		
		for(String tModel : tModels) {
			if(tModel.toLowerCase().equals( android.os.Build.MODEL.toLowerCase())) {
				return true;
			} 	
		}
			
		return false;
	}
	
	public static String getString(int resId) {
		return (mInstance == null) ? null : mInstance.mResources.getString(resId);
	}
	
	public static String getString(int resId, int format) {
		return (mInstance == null) ? null : mInstance.mResources.getString(resId, format);
	}

	public static int getDimenPixel(int resId) {
		return (mInstance == null) ? 0 : mInstance.mResources.getDimensionPixelSize(resId);
	}
	
	public static SharedPreferences getPreferences() {
		return (mInstance == null) ? null : mInstance.mPreferences;
	}

	public static SharedPreferences getPreferences(String name) {
		return (mInstance == null) ? null : mInstance.mContext.getSharedPreferences(name, Activity.MODE_PRIVATE );
	}
	
	/**
	 * The result is truncated toward zero. For example, density 3.0 and 10.5 dp give 31 px. PXtoDP
	 * reverses this with the same truncation.
	 */
	public static int DPtoPX(float dp) {
		return (mInstance == null) ? 0 : (int)(mInstance.mDensity * dp);
	}

	public static int PXtoDP(float px) {
		return (mInstance == null) ? 0 : (int)(px / mInstance.mDensity);
	}

	public static int getMaxImageSize() {
		return (mInstance == null) ? 0 : mInstance.mMaxImageSize;
	}

	public static int getMinImageSize() {
		return (mInstance == null) ? 0 : mInstance.mMinImageSize;
	}

	public static long getIntroTimeCount() {
		return 1500L;
	}

	/**
	 * The GPSProvider is built lazily on the first call from the cached context's location
	 * service. Every call then asks it to update.
	 */
	public void updateLocation() {
		if (mGPS == null) {
			LocationManager mlocManager;
			mlocManager = (LocationManager)mInstance.mContext
					.getSystemService(Context.LOCATION_SERVICE);
			mGPS = new GPSProvider(mlocManager);
		}
		mGPS.updatelocation();
	}
	
	/**
	 * This always requests an update before reading the last known location.
	 */
	public Location getLastLocation() {
		updateLocation();
		return (mGPS == null) ? null : mGPS.getLastKnownLocation();
	}
	
	public static String[] getStringArray(int resArrayId) {
		return (mInstance == null) ? null : mInstance.mResources.getStringArray(resArrayId);
	}

	public static int[] getIntArray(int resArrayId) {
		return (mInstance == null) ? null : mInstance.mResources.getIntArray(resArrayId);
	}

	public static SnsWorker getSnsWorker(int nSnsID) {
		SnsWorker instance;
		
		switch(nSnsID) {
		case SNS_CYWORLD:
			instance = CyWorldWorker.getInstance();
			break;
		case SNS_FACEBOOK:
			instance = FacebookWorker.getInstance();
			break;
		case SNS_TWITTER:
			instance = TwitterWorker.getInstance();
			break;
		default:
			instance = null;
			break;
		}
		
		return instance;
	}

	/**
	 * This returns true once and stores false at the same time. The first call after a fresh store
	 * returns true, and every later call returns false. Without an instance it returns true and
	 * stores nothing. isDetailStart and isCameraFirst follow the same pattern with their own keys.
	 */
	public static boolean isAppStart() {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			boolean	bValue = pref.getBoolean(PREFERENCES_APP_START, true);
			if (bValue) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(PREFERENCES_APP_START, false);
				edit.commit();
			}
			return bValue;
		}
		return true;
	}
	
	public static boolean isDetailStart() {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			boolean	bValue = pref.getBoolean(PREFERENCES_DETAIL_START, true);
			if (bValue) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(PREFERENCES_DETAIL_START, false);
				edit.commit();
			}
			return bValue;
		}
		return true;
	}

	public static Bitmap getBitmap(int resImageId) {
		return BitmapFactory.decodeResource(mInstance.mResources, resImageId);
	}
	
	public static boolean isCameraFirst() {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			boolean	bValue = pref.getBoolean(PREFERENCES_CAMERA_FIRST, true);
			if (bValue) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(PREFERENCES_CAMERA_FIRST, false);
				edit.commit();
			}
			return bValue;
		}
		return true;
	}

	/**
	 * When the stored value is false (including when it is absent), false is written back, so the
	 * key exists after the first read. The returned value is unchanged.
	 */
	public static boolean getCalendarViewType() {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			boolean	bValue = pref.getBoolean(PREFERENCES_CALENDAR_VIEW_TYPE, false);
			if (bValue == false) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(PREFERENCES_CALENDAR_VIEW_TYPE, false);
				edit.commit();
			}
			return bValue;
		}
		return false;
	}
	
	/**
	 * This commits only when the stored value differs from flag, so repeated calls with the same
	 * value do no disk write. setFirmwareUpdate and setPrintMode work the same way.
	 */
	public static void setCalendarViewType(boolean flag) {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			boolean	bValue = pref.getBoolean(PREFERENCES_CALENDAR_VIEW_TYPE, false);
			if (bValue != flag) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(PREFERENCES_CALENDAR_VIEW_TYPE, flag);
				edit.commit();
			}
		}
	}
	
	public static boolean isFirmwareUpdate() {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			boolean	bValue = pref.getBoolean(PREFERENCES_FIRMWARE_UPDATE, false);
			if (bValue == false) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(PREFERENCES_FIRMWARE_UPDATE, false);
				edit.commit();
			}
			return bValue;
		}
		return false;
	}
	
	public static void setFirmwareUpdate(boolean flag) {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			boolean	bValue = pref.getBoolean(PREFERENCES_FIRMWARE_UPDATE, false);
			if (bValue != flag) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(PREFERENCES_FIRMWARE_UPDATE, flag);
				edit.commit();
			}
		}
	}
	
	/**
	 * Mode 0 is both the default and the value written back when the key is missing or 0.
	 */
	public static int getPrintMode() {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			int	bValue = pref.getInt(PREFERENCES_PRINT_MODE, 0);
			if (bValue == 0) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt(PREFERENCES_PRINT_MODE, 0);
				edit.commit();
			}
			return bValue;
		}
		return 0;
	}
	
	public static void setPrintMode(int mode) {
		if (mInstance != null) {
			SharedPreferences pref = mInstance.mPreferences;
			int	bValue = pref.getInt(PREFERENCES_PRINT_MODE, 0);
			if (bValue != mode) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt(PREFERENCES_PRINT_MODE, mode);
				edit.commit();
			}
		}
	}

	/**
	 * The bitmap is written as JPEG at quality 100. FileOutputStream truncates an existing file,
	 * so the result of createNewFile does not matter. Any exception is printed and swallowed, so
	 * the caller gets no failure signal. The stream is closed in finally even when compress fails.
	 */
	public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath); 
        OutputStream out = null; 
        try   {
        	fileCacheItem.createNewFile();
        	out = new FileOutputStream(fileCacheItem);
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
        }catch (Exception e)   { 
            e.printStackTrace(); 
        }finally {
        	if (out != null) {
        		try {
        			out.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
        	}
        }
	}
	
	/**
	 * The width is 60% of the display width, for example 1080 px gives 648. 480 is used only when
	 * the metrics report zero or less.
	 */
	public static int getCustomDialogWidth(Context context) {
		int nWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (nWidth > 0) 
			nWidth = (int)(nWidth * 0.6f);
		else
			nWidth = 480;
		return nWidth;
	}
	
	/**
	 * The height is 60% of the display height, for example 1920 px gives 1152. 762 is used only
	 * when the metrics report zero or less.
	 */
	public static int getCustomDialogHeight(Context context) {
		int nHeight = context.getResources().getDisplayMetrics().heightPixels;
		if (nHeight > 0) 
			nHeight = (int)(nHeight * 0.6f);
		else
			nHeight = 762;
		return nHeight;
	}

	/**
	 * Before Honeycomb, View.setAlpha is not available. A zero-duration animation from alpha to
	 * alpha with fillAfter keeps the view drawn at that alpha after it ends.
	 */
	public static void setAlpha(View view, float alpha) {
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		} else {
			view.setAlpha(alpha);
		}
	}

	/**
	 * The text is resized only when the toast's view is a LinearLayout whose single child is a
	 * TextView. In that case it is given the toast_font dimension's pixel size. Any other layout
	 * keeps its default text size.
	 */
	public static void createToast(Context context, int resId, int duration) {
		mToast = Toast.makeText(context, resId, duration);
		final View v = mToast.getView();
		if (v instanceof LinearLayout) {
			final LinearLayout ll = (LinearLayout) v;
			int llCount = ll.getChildCount();
			if (llCount == 1) {
				final View v2 = ll.getChildAt(0);

				if (v2 instanceof TextView) {
					final TextView tv = (TextView) v2;
					tv.setTextSize(AppUtil.getDimenPixel(R.dimen.toast_font));
				}
			}
		}
	}
	
	/**
	 * createToast must have run first, because this calls mToast without a null check.
	 */
	public static void setToastGravity(int gravity, int xOffset, int yOffset) {
		mToast.setGravity(gravity, xOffset, yOffset);
	}
	
	public static void showToast() {
		if (mToast != null) mToast.show();
	}
	
	public static void showToast(Context context, int resId, int duration) {
		createToast(context, resId, duration);
		showToast();		
	}
	
	public static void cancelToast() {
		if (mToast != null) mToast.cancel();
	}

	/**
	 * After this, showToast and cancelToast do nothing until createToast runs again.
	 */
	public static void destoryToast() {
		if (mToast != null) mToast.cancel();
		mToast = null;
	}

	/**
	 * The SIM's two-letter ISO code is tried first, and the network's code is tried only on
	 * non-CDMA phones. Either code is returned upper-cased, for example "kr" becomes "KR". Codes
	 * of any other length, a missing service, or any exception give null.
	 */
	public static String getSimCardCountry(Context context) {
		try {
			TelephonyManager tm =
					(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toUpperCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toUpperCase(Locale.US);
				}
			}
		}
		catch (Exception e) { }
		return null;
	}

	/**
	 * This tries the market: scheme first. It falls back to the web store URL only when no
	 * activity handles that scheme.
	 */
	public static void launchAppStore(Context context) {

		final String appPackageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}


	/**
	 * This scans every installed application for an exact package-name match.
	 */
	public static boolean isPackageExisted(Context context, String targetPackage){
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage))
				return true;
		}
		return false;
	}


	/**
	 * These fixed flags are returned without reading any state.
	 */
	public static boolean isRelease() {
		return true;
	}


	public static boolean isGlobal() {
		return false;
	}

	/**
	 * The view fades from opaque to transparent in 500 ms, then back in reverse, repeating without
	 * end, so one full blink takes one second.
	 */
	public static Animation getBlinkAnimation() {
		Animation ani = new AlphaAnimation(1.0f, 0.0f);
		ani.setDuration(500);
		ani.setInterpolator(new LinearInterpolator());
		ani.setRepeatCount(Animation.INFINITE);
		ani.setRepeatMode(Animation.REVERSE);

		return ani;
	}

	/**
	 * The first substring that matches wins, checked in the order PD239, PD241, PD238, PD251,
	 * PD261, PD269. For example, "PD251-xx" stores "PD251" and sets only is_pd251 true. PD239
	 * stores its name but leaves every is_pd flag false. Unknown names store an empty model.
	 * getPreferences returns null without an instance, so initAppUtil must have run first.
	 */
	public static void setConnectModel(String modelName) {
		SharedPreferences myPreferences = getPreferences();
		SharedPreferences.Editor edit = myPreferences.edit();
		Log.d("Marek", "Connected PrinterModel: " + modelName);
		
		if (modelName.contains("PD239")) {
			edit.putString(PREFERENCES_PRINTER_MODEL, "PD239");
			edit.putBoolean(PREFERENCES_IS_PD241, false);
			edit.putBoolean(PREFERENCES_IS_PD238, false);
			edit.putBoolean(PREFERENCES_IS_PD251, false);
			edit.putBoolean(PREFERENCES_IS_PD261, false);
			edit.putBoolean(PREFERENCES_IS_PD269, false);
		} else if (modelName.contains("PD241")) {
			edit.putString(PREFERENCES_PRINTER_MODEL, "PD241");
			edit.putBoolean(PREFERENCES_IS_PD241, true);
			edit.putBoolean(PREFERENCES_IS_PD238, false);
			edit.putBoolean(PREFERENCES_IS_PD251, false);
			edit.putBoolean(PREFERENCES_IS_PD261, false);
			edit.putBoolean(PREFERENCES_IS_PD269, false);
		} else if (modelName.contains("PD238")) {
			edit.putString(PREFERENCES_PRINTER_MODEL, "PD238");
			edit.putBoolean(PREFERENCES_IS_PD241, false);
			edit.putBoolean(PREFERENCES_IS_PD238, true);
			edit.putBoolean(PREFERENCES_IS_PD251, false);
			edit.putBoolean(PREFERENCES_IS_PD261, false);
			edit.putBoolean(PREFERENCES_IS_PD269, false);
		} else if (modelName.contains("PD251")) {
			edit.putString(PREFERENCES_PRINTER_MODEL, "PD251");
			edit.putBoolean(PREFERENCES_IS_PD241, false);
			edit.putBoolean(PREFERENCES_IS_PD238, false);
			edit.putBoolean(PREFERENCES_IS_PD251, true);
			edit.putBoolean(PREFERENCES_IS_PD261, false);
			edit.putBoolean(PREFERENCES_IS_PD269, false);
		} else if (modelName.contains("PD261")) {
			edit.putString(PREFERENCES_PRINTER_MODEL, "PD261");
			edit.putBoolean(PREFERENCES_IS_PD241, false);
			edit.putBoolean(PREFERENCES_IS_PD238, false);
			edit.putBoolean(PREFERENCES_IS_PD251, false);
			edit.putBoolean(PREFERENCES_IS_PD261, true);
			edit.putBoolean(PREFERENCES_IS_PD269, false);
		} else if (modelName.contains("PD269")) {
			edit.putString(PREFERENCES_PRINTER_MODEL, "PD269");
			edit.putBoolean(PREFERENCES_IS_PD241, false);
			edit.putBoolean(PREFERENCES_IS_PD238, false);
			edit.putBoolean(PREFERENCES_IS_PD251, false);
			edit.putBoolean(PREFERENCES_IS_PD261, false);
			edit.putBoolean(PREFERENCES_IS_PD269, true);
		} else {
			edit.putString(PREFERENCES_PRINTER_MODEL, "");
			edit.putBoolean(PREFERENCES_IS_PD241, false);
			edit.putBoolean(PREFERENCES_IS_PD238, false);
			edit.putBoolean(PREFERENCES_IS_PD251, false);
			edit.putBoolean(PREFERENCES_IS_PD261, false);
			edit.putBoolean(PREFERENCES_IS_PD269, false);
		}
		// All keys are committed in one synchronous batch, so readers see the model and its flags
		// updated together.
		edit.commit();
	}
}
