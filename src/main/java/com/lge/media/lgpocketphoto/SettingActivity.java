/*
 * Drives a settings screen for a Bluetooth/USB photo printer: it shows and toggles NFC, Bluetooth,
 * USB debugging, shake printing and social-network sign-ins, and it starts printer connections.
 * Small static worker classes wrap each system feature, and each exposes some of isCan
 * (available), isUse (currently on) and a setter or a launcher for the system settings page. A
 * printer connection runs in three steps: sendBluetooth builds a BluetoothFileTransfer, broadcasts
 * handled by mReceiver call blueToothSend to open an Spptransfer session, and sppStart waits on
 * the shared endConnect flag. That flag is set later by mHandler messages or by a failure
 * broadcast. The transfer, session and wake lock are held in activity fields and released in
 * onDestroy.
 */
package com.lge.media.lgpocketphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.bluetooth.BluetoothFileTransfer;
import com.lge.media.lgpocketphoto.util.ProgressAsyncTask;
import com.lge.media.lgpocketphoto.bluetooth.Spptransfer;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.nfc.ParsedNdefRecord;
import com.lge.media.lgpocketphoto.print.PrintActivity;
import com.lge.media.lgpocketphoto.print.PrintManager;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.sns.cyworld.CyWorldWorker;
import com.lge.media.lgpocketphoto.sns.facebook.FacebookWorker;
import com.lge.media.lgpocketphoto.sns.twitter.TwitterWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.DownloadFileFromServerAsyncTask;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends Activity {

	/**
	 * Completion flag shared between the connection wait in sppStart and whatever ends the attempt
	 * (handler messages 2 and 3, or the paired-connect failure broadcast); sppStart's onPost
	 * resets it to false so the next attempt waits again.
	 */
	public boolean endConnect = false;

	/**
	 * Current serial-port session to the printer; blueToothSend closes any existing one before
	 * creating a new one, so at most one is held at a time.
	 */
	public Spptransfer mtrans = null;

    /**
     * Request codes passed to startActivityForResult; onActivityResult ignores REQUEST_GPS and
     * re-reads the USB state for REQUEST_USB.
     */
    public static final int REQUEST_GPS = 1;
    public static final int REQUEST_USB = 2;

    /**
     * Reports and opens the USB debugging setting; it is always available, so the USB row is
     * always enabled.
     */
    public static class USBWorker
    {
    	public boolean isCan()
    	{
    		return true;
    	}

    	public boolean isUse(Activity activity)
    	{
    		// ADB_ENABLED is 1 when USB debugging is on; a missing value defaults to 0 and counts
    		// as off.
    		return Settings.Secure.getInt(activity.getContentResolver(),
    				Settings.Secure.ADB_ENABLED, 0) == 1;
    	}

    	/**
    	 * Opens the system development settings page; a requestCode of 0 means no result is
    	 * wanted, and any other code brings the result back to onActivityResult.
    	 */
    	public void switchUse(Activity activity, int requestCode)
    	{
    		if (isCan()) {
    			Intent intent = new Intent(Intent.ACTION_MAIN);
    			intent.setComponent(new ComponentName(
    					"com.android.settings",
    					"com.android.settings.DevelopmentSettings"));
    			intent.addCategory(Intent.CATEGORY_DEFAULT);
    			if (requestCode == 0) {
    				activity.startActivity(intent);
    			}
    			else {
    				activity.startActivityForResult(intent, requestCode);
    			}
    		}
    	}
    }

    /**
     * Wraps the system LocationManager for the GPS row; it takes its context from AppUtil rather
     * than from the caller.
     */
    public static class GPSWorker
    {
    	LocationManager mMgr = null;
    	public GPSWorker()
    	{
    		// If AppUtil has no context yet, mMgr stays null, so isCan and isUse return false and
    		// switchUse does nothing.
    		if (AppUtil.getContext() != null) {
    			mMgr = (LocationManager)AppUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
    		}
    	}

    	public boolean isCan()
    	{
    		return mMgr != null;
    	}

    	public boolean isUse()
    	{
    		return mMgr != null && mMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	}

    	/**
    	 * Opens the location source settings; requestCode 0 starts it without waiting for a
    	 * result, as in USBWorker.
    	 */
    	public void switchUse(Activity activity, int requestCode)
    	{
    		if (isCan()) {
    			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    			intent.addCategory(Intent.CATEGORY_DEFAULT);
    			if (requestCode == 0) {
    				activity.startActivity(intent);
    			}
    			else {
    				activity.startActivityForResult(intent, requestCode);
    			}
    		}
    	}
    }
    
    /**
     * Turns the default Bluetooth adapter on or off behind a progress dialog and reports its
     * availability and state.
     */
    public static class BluetoothWorker
    {
    	BluetoothAdapter mAdapter = null;
    	Context mContext;
    	/**
    	 * This constructor leaves mContext null, and setUse casts mContext to Activity, so only
    	 * the context constructor supports setUse.
    	 */
    	BluetoothWorker()
    	{
    		mAdapter = BluetoothAdapter.getDefaultAdapter();
    	}

    	BluetoothWorker(Context _mContext)
    	{
    		mAdapter = BluetoothAdapter.getDefaultAdapter();
    		mContext = _mContext;
    	}

		/**
		 * Retries the adapter lookup when it was null at construction, so a later call may still
		 * find the adapter.
		 */
		public BluetoothAdapter getAdapter() {
			if (mAdapter == null)
				mAdapter = BluetoothAdapter.getDefaultAdapter();
			return mAdapter;
		}

    	public boolean isCan()
    	{
    		return mAdapter != null;
    	}

    	public boolean isUse()
    	{
    		return isCan() && mAdapter.isEnabled();
    	}

    	/**
    	 * Does nothing when the requested state already holds; otherwise it starts the change in
    	 * onPrev and blocks in onData until the adapter reaches the new state.
    	 */
    	public void setUse(boolean bUse)
    	{
    		if (isCan()) {
    			if (bUse == true)
    			{
    				if (!mAdapter.isEnabled())
					{
			    		new ProgressAsyncTask().run((Activity) mContext, AppUtil.getString(R.string.print_state_bt_activating),
			    	        	new ProgressAsyncTask.OnTaskListener() {

			    	        		// Records whether enable() accepted the request; if it
			    	        		// returned false, the wait loop in onData is skipped entirely.
			    	        		volatile boolean mEnableStarted = false;

			    	        		@Override
			    	        		public void onPrev(Intent data) {
			    	        			mEnableStarted = mAdapter.enable();
			    	        		}

			    	        		@Override
			    	        		public void onData(Intent data) {
			    	        			boolean bTurning = false;
			    	        			// Polls every 100 ms until the adapter is on; if the state
			    	        			// passes through TURNING_ON and then falls back to OFF,
			    	        			// the switch-on failed and the loop ends instead of
			    	        			// waiting forever.
			    	        			while (mEnableStarted && mAdapter.isEnabled() == false) {
			    	        				int state = mAdapter.getState();
			    	        				if (state == BluetoothAdapter.STATE_TURNING_ON) {
			    	        					bTurning = true;
			    	        				} else if (bTurning && state == BluetoothAdapter.STATE_OFF) {
			    	        					break;
			    	        				}
			    	        				try {
			    	        					Thread.sleep(100);
			    	        				} catch (InterruptedException e) {
			    	        					e.printStackTrace();
			    	        				}
			    	        			}
			    	        		}

			    	        		@Override
			    	        		public void onPost(Intent data) {
			    	        		}
			    	        });
					}
    			}
    			else {
    				if (mAdapter.isEnabled())
					{
			    		// The disable path shows the progress dialog with an empty message and
			    		// waits until isEnabled turns false.
			    		new ProgressAsyncTask().run((Activity) mContext, "",
			    	        	new ProgressAsyncTask.OnTaskListener() {

			    	        		@Override
			    	        		public void onPrev(Intent data) {
			    	        			mAdapter.disable();
			    	        		}

			    	        		@Override
			    	        		public void onData(Intent data) {
			    	        			// Polls at the same 100 ms interval as the enable path;
			    	        			// unlike that path, it has no exit for a failed state
			    	        			// change.
			    	        			while (mAdapter.isEnabled() == true) {
			    	        				try {
			    	        					Thread.sleep(100);
			    	        				} catch (InterruptedException e) {
			    	        					e.printStackTrace();
			    	        				}
			    	        			}
			    	        		}

			    	        		@Override
			    	        		public void onPost(Intent data) {
			    	        		}
			    	        });
    			}
    			}
    		}
    	}
    }

    /**
     * Wraps the NFC adapter; availability depends on the platform adapter, and the user's choice
     * is mirrored into preferences.
     */
    public static class NFCWorker
    {
    	NfcAdapter mAdapter = null;
    	NFCWorker()
    	{
    		// The no-argument getDefaultAdapter only exists from API level 9; on older levels, or
    		// if the call throws, mAdapter stays null and NFC counts as unavailable.
    		if (Build.VERSION.SDK_INT >= 9) {
    			try {
    				mAdapter = NfcAdapter.getDefaultAdapter();
    			} catch (Exception e) {
    			}
    		}
    	}

    	public boolean isCan()
    	{
    		return mAdapter != null;
    	}

    	public boolean isUse()
    	{
    		// Reports the system NFC switch, not the stored "nfc_use" preference.
    		return isCan() == false ? false : mAdapter.isEnabled(); 
    	}
    	/**
    	 * Stores the flag under "nfc_use" only; the system NFC state is not changed here, so
    	 * onResume calls this with isUse() to keep the preference in step with the system.
    	 */
    	public void setUse(boolean bUseNFC)
    	{
    		if (isCan()) {
    			SharedPreferences myPreferences = AppUtil.getPreferences();
    			SharedPreferences.Editor editor = myPreferences.edit();
    			editor.putBoolean("nfc_use", bUseNFC);
    			editor.commit();
    		}
    	}
    }

    /**
     * Keeps the automatic QR option purely in preferences under "qr_auto".
     */
    public static class AutoQRWorker
    {
    	public boolean isCan()
    	{
    		return true;
    	}

    	public boolean isUse()
    	{
    		boolean bRet = false;
			
    		if (isCan()) {
    			SharedPreferences myPreferences = AppUtil.getPreferences();
    			if (myPreferences != null) {
    				// A missing key defaults to true, so the option counts as on until it is first
    				// stored; without preferences the method returns false.
    				bRet = myPreferences.getBoolean("qr_auto", true);
    			}
    		}
    		return bRet;
    	}

    	public void setUse(boolean bUse)
    	{
    		if (isCan()) {
    			SharedPreferences myPreferences = AppUtil.getPreferences();
    			SharedPreferences.Editor editor = myPreferences.edit();
    			editor.putBoolean("qr_auto", bUse);
    			editor.commit();
    		}
    	}
    }

    /**
     * These fields pair a worker with the checkbox state last shown for it; the click handlers
     * flip the boolean and then push it to the worker or view.
     */
    NFCManager nfcManager;

    NFCWorker mNFCWorker = null;
    boolean mNFC = false;
    BluetoothWorker mBluetoothWorker = null;
    boolean mBluetooth = false;
    GPSWorker mGPSWorker = null;
    boolean mGPS = false;
    USBWorker mUSBWorker = null;
    boolean mUSB = false;
    boolean mFacebook = false;
    boolean mTwitter = false;
    boolean mMetoday = false;
    boolean mCyworld = false;
    AutoQRWorker mAutoQRWorker = null;
    boolean mAutoQR = false;
    public static final String ACTION_LAUNCH = "com.lge.media.lgpocketphoto.action.LAUNCH";
    public static final String ACTION_LAUNCH_SETTING = "com.lge.media.lgpocketphoto.action.LAUNCH_SETTING";

    public static final String ACTION_SEND_COMPLETED = "com.lge.media.lgpocketphoto.action.SEND_COMPLETED";
    public static final String ACTION_SEND_FAIL = "com.lge.media.lgpocketphoto.action.SEND_FAIL";
    public static final String ACTION_BLUETOOTH_DEVICE_SELECT = "com.lge.media.lgpocketphoto.action.BT_DEVICE_SELECT";
    public static final String ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL = "com.lge.media.lgpocketphoto.action.BT_DEVICE_CONNECT_FAIL";
    public static final String ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL = "com.lge.media.lgpocketphoto.action.BT_PAIRED_DEVICE_CONNECT_FAIL";
    public static final String ACTION_BLUETOOTH_DEVICE_CONNECTED = "com.lge.media.lgpocketphoto.action.BT__DEVICE_CONNECTED";
    public static final String ACTION_BLUETOOTH_DEVICE_FOUNDED = "com.lge.media.lgpocketphoto.action.BT_DEVICE_FOUNDED";
    public static final String ACTION_BLUETOOTH_ON = "com.lge.media.lgpocketphoto.action.BLUETOOTH_ON";
    public static final String ACTION_DESTROY = "com.lge.media.lgpocketphoto.action.DESTROY";
    /**
     * Request code for the open-source license screen; a RESULT_OK from it closes this screen as
     * well.
     */
    private static final int SETTING_ACTIVITY_REQUEST_CODE = 99;
	/**
	 * Tap counter and its timer for the hidden test-print gesture; the timer is non-null only
	 * during the 500 ms counting window.
	 */
	int mHiddenClickCount = 0;
	Timer mHiddenTimer = null;

    public BluetoothFileTransfer getBluetoothFileTransfer() {
		return mBluetoothFileTransfer;
	}
	private Dialog mDialog = null;
	private int devIdx = -1;	
    private BluetoothFileTransfer mBluetoothFileTransfer = null;
    protected PowerManager.WakeLock mWakeLock = null;
	/**
	 * Starts a printer connection by creating a fresh BluetoothFileTransfer for the given address,
	 * or null for none, and letting it check Bluetooth; its results come back as the broadcasts
	 * handled by mReceiver.
	 */
	public void sendBluetooth(String mac)
	{		
		mBluetoothFileTransfer = new BluetoothFileTransfer(this, mac, null, null, true);
		
		mBluetoothFileTransfer.checkBluetooth();	
	}

	/**
	 * Replaces any open session with a new Spptransfer to the transfer's MAC address and starts
	 * the waiting dialog. A non-null mac first overrides the stored address. It needs
	 * sendBluetooth to have run, because without a transfer object the exception from getMacAddr
	 * is caught here and nothing starts.
	 */
	public void blueToothSend(String mac, boolean bPaired)
	{
		if(mBluetoothFileTransfer != null && mac != null)
			mBluetoothFileTransfer.setMacAddr(mac);		
		try
		{				
			if(mtrans != null)
			{
				mtrans.CloseSppSession();
				mtrans = null;
			}
			mtrans = new Spptransfer(this, mBluetoothFileTransfer.getMacAddr(), bPaired);
			mtrans.start();
			sppStart();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public void blueToothSend(boolean bPaired)
	{
		blueToothSend(null, bPaired);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
    	// Ignores tags while a USB printer is connected, a session exists, a Bluetooth search is
    	// running or a dialog is open, so that one tap cannot start a second connection over the
    	// first.
    	if (PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED)  == true
    			|| mtrans != null
				|| PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.BLUETOOTH_SEARCHING)  == true
    			|| mDialog != null) {
            return;
    	}
    	
        HashMap<String, ParsedNdefRecord> mediaCardRecords = nfcManager.readNFC(intent);
        
        if (mediaCardRecords != null) {

        	if (mediaCardRecords.get("MAC") != null) {
        		String MAC = mediaCardRecords.get("MAC").toString();

        		sendBluetooth(MAC);
        	}
        }

        return;
    }
	
    /**
     * Shows a connecting dialog while the session started by blueToothSend runs, and finishes only
     * when endConnect turns true.
     */
    public void sppStart() {
		new ProgressAsyncTask().run(this, AppUtil.getString(R.string.print_state_device_connectin),
	        new ProgressAsyncTask.OnTaskListener() {
	    	
	    	@Override
	    	    public void onPrev(Intent data) {
	    	}

	    	@Override
	    	public void onData(Intent data) {
	    		// Wait until the connection attempt has finished
	    		while (endConnect == false) {
	    			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    		
	    		// Once connected, the NFC row is shown or hidden again because the model flags in
	    		// preferences may have changed during the connection; the view work is posted to
	    		// mHandler so it runs on the main looper.
	    		mHandler.post(new Runnable() {
	    			
					@Override
					public void run() {
			    		SharedPreferences pref = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
						boolean isPD241 = pref.getBoolean("is_pd241", false);
						boolean isPD238 = pref.getBoolean("is_pd238", false);
						boolean isPD251 = pref.getBoolean("is_pd251", false);
						boolean isPD261 = pref.getBoolean("is_pd261", false);
						boolean isPD269 = pref.getBoolean("is_pd269", false);

						if(isPD241 || isPD238 || isPD251 || isPD261 || isPD269)
						{
							// These printer models hide the NFC setting row
							findViewById(R.id.idNFCClick).setVisibility(View.GONE);
						}
						else
						{
							findViewById(R.id.idNFCClick).setVisibility(View.VISIBLE);
						}
					}
				});
	    	}

			@Override
			public void onPost(Intent data) {
				// Resets the flag so the next sppStart call waits again instead of returning at
				// once.
				endConnect = false;
			}
	    });
    	
    }
    

	/**
	 * Handles the connection-progress broadcasts registered in onCreate; each branch either moves
	 * the connection on, updates a checkbox or shows a failure dialog.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Acts only when the receiving context is this activity type, because some branches
			// cast the context back to SettingActivity.
			if (!(context instanceof SettingActivity)) {
				return;
			}
			final String action = intent.getAction();
			if (ACTION_SEND_COMPLETED.equals(action)) {
				return;
			}
			else if (action.equalsIgnoreCase(ACTION_BLUETOOTH_ON)) {
		        CheckBox idBluetoothCheckBox = (CheckBox) findViewById(R.id.idBluetooth);
		        idBluetoothCheckBox.setChecked(true);
			}
			else if (action.equalsIgnoreCase(ACTION_BLUETOOTH_DEVICE_FOUNDED)) {
				
				// When the broadcast carries no device name, the bonded devices are searched for
				// the transfer's MAC address to find its name.
				String modelName = intent.getStringExtra("paired_device_name");
				boolean bPaired = false;
				if (modelName == null){ 
					String macAddr = ((SettingActivity) context).getBluetoothFileTransfer().getMacAddr();
					BluetoothAdapter adt = BluetoothAdapter.getDefaultAdapter();
					Set<BluetoothDevice> pairedDevice = adt.getBondedDevices();
					for(BluetoothDevice dev : pairedDevice)
					{
						if(dev.getAddress() != null && dev.getAddress().equals(macAddr))
						{
							modelName = dev.getName();
							bPaired = true;
							break;
						}
					}
				}
			
				// The paired flag passed on is always the intent's "paired_device" extra, which
				// defaults to false when absent.
				bPaired = intent.getBooleanExtra("paired_device", false);
				blueToothSend(bPaired);

			}
			else if (ACTION_BLUETOOTH_DEVICE_CONNECTED.equals(action)) {
			}
			else if (ACTION_LAUNCH_SETTING.equals(action)) {
				// For this branch every dialog outcome finishes the screen, and only the positive
				// button opens the Bluetooth settings first.
				AlertWorker.showAlertYesNo(SettingActivity.this, R.string.print_bt_setting,
						new AlertWorker.OnAlertListener() {		
							@Override
							public void onClick(Object tag) {
								if (tag == null) {
									finish();
								}
								else if (((Integer) tag) == AlertDialog.BUTTON1) {
									launchBTsetting();									
									finish();
								}
								else {
									finish();
								}
							}
				});
			}
			else if (ACTION_SEND_FAIL.equals(action)) {
				return;
			}
			else if (ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL.equals(action)){
				removeAlert();
				AlertWorker.showAlertToast(SettingActivity.this, R.string.print_device_connect_fail,
						new AlertWorker.OnAlertListener() {		
							@Override
							public void onClick(Object tag) {
							}
				});
			}
			else if (ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL.equals(action)){
				// Closing the session also sets endConnect, which lets a waiting sppStart dialog
				// finish.
				if(mtrans != null)
				{
					mtrans.CloseSppSession();
					mtrans = null;
					endConnect = true;						
				}
				// The alert offers the Bluetooth settings when AppUtil.checkModel is true;
				// otherwise the positive button retries, by discovery when the adapter is on or by
				// checkBluetooth when it is not.
				if (AppUtil.checkModel() == true) {
					AlertWorker.showAlertYesNo(SettingActivity.this, R.string.print_paired_device_connect_fail_launch_setting,
						new AlertWorker.OnAlertListener() {		
							@Override
							public void onClick(Object tag) {
								if (tag == null) {
									finish();
								}
								else if (((Integer) tag) == AlertDialog.BUTTON1) {
									launchBTsetting();
									finish();
								}
								else {
									finish();
								}
							}
					});					
				} else {
					AlertWorker.showAlertYesNo(SettingActivity.this, R.string.print_paired_device_connect_fail,
						new AlertWorker.OnAlertListener() {		
							@Override
							public void onClick(Object tag) {
								if (tag == null) {
									finish();
								}
								else if (((Integer) tag) == AlertDialog.BUTTON1) {									
									if(mBluetoothFileTransfer.mBtAdapter.getState() == BluetoothAdapter.STATE_ON)
										mBluetoothFileTransfer.startDiscovery();									
									else
										mBluetoothFileTransfer.checkBluetooth();									
								}
							}
					});
				}
			}
            else if (action.equalsIgnoreCase(ACTION_BLUETOOTH_DEVICE_SELECT))
            { 
            	// A list of candidate devices arrives; for a paired list, the device whose address
            	// contains the stored "latest_mac" is moved to the front, and a connection is then
            	// opened to whatever is first.
            	devIdx = 0;
				ArrayList<String> devList = intent.getStringArrayListExtra("dev_list");
				ArrayList<String> devName = intent.getStringArrayListExtra("dev_name");

				// Pick latest connected device from in the list of the devices.
				boolean bPair = intent.getBooleanExtra("paired_device", false);
				if (bPair == true) {
					Context cont = AppUtil.getContext();
					if (cont != null) {
						SharedPreferences pref = cont.getSharedPreferences(
								"preferences", MODE_PRIVATE);
						if (pref != null) {
							String latest_mac = pref.getString("latest_mac", null);
							if (latest_mac != null) {
								String item = null;
								// The comparison upper-cases only the list entry, so a stored
								// latest_mac only matches if it is upper case itself.
								for (Iterator iterator = devList.iterator(); iterator.hasNext();) {
									String item1 = (String) iterator.next();
									if (item1.toUpperCase().contains(latest_mac)) {
										item = item1;
										break;
									}									
								}

								if (devList != null && item != null) {
									// Swaps the match with index 0 in both lists so names stay
									// aligned with addresses; for example, [A,B,C] with a match at
									// C (index 2) becomes [C,B,A], and its names swap the same
									// way.
									int list = devList.indexOf(item);
									String temp = devName.get(list);
									devList.set(list, devList.get(0));
									devList.set(0, item);
									devName.set(list, devName.get(0));
									devName.set(0, temp);
								}
							}
						}
					}
				}
				
				String[] empty = new String[0];
				String[] items_org = devList.toArray(empty);
				String[] ss = devName.toArray(empty);
				// The first address is used, either the moved match or the original first entry
				// when nothing matched.
				blueToothSend(items_org[0], bPair);
			}
			
		}
	};

    /**
     * Removes the overlay tagged "alert" from the main layout and clears the tint it left on the
     * image; it does nothing if either view is absent.
     */
    void removeAlert() 
    {
		final RelativeLayout view = (RelativeLayout) findViewById(R.id.idLayout);
		if (view == null) {
			return;
		}
		
		final LinearLayout layout = (LinearLayout) view.findViewWithTag("alert");
		if (layout != null) {
	    	view.removeView(layout);
	    	
	    	ImageView layoutP = (ImageView)findViewById(R.id.idImage); 

	    	layoutP.clearColorFilter();
		}
	    
    }
	@Override
	protected void onResume() {
		super.onResume();
		// NFC tag reading is enabled only while the screen is in the foreground and is disabled
		// again in onPause.
		nfcManager.enable();
		if (mNFCWorker.isCan()) {
			// Writes the current system NFC state into the "nfc_use" preference and the checkbox,
			// since the user may have changed it in the system settings.
			mNFCWorker.setUse(mNFCWorker.isUse());	
			CheckBox checkView = (CheckBox) findViewById(R.id.idNFC);
			checkView.setChecked(mNFCWorker.isUse());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		nfcManager.disable();
		// Releases the wake lock whenever the screen leaves the foreground.
		keepScreenOn(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadFileFromServerAsyncTask.deleteExitFwFile(this);
		unregisterReceiver(mReceiver);
		nfcManager = null;
		mNFCWorker = null;
		mBluetoothWorker = null;
		mGPSWorker = null;
		mUSBWorker = null;
		mAutoQRWorker = null;
		mHiddenTimer = null;
		
		if (mtrans != null)
		{
			mtrans.CloseSppSession();
			mtrans = null;
		}
		mBluetoothFileTransfer = null;

		keepScreenOn(false);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc(); 
	}
	
	/**
	 * Acquires the lock only when it is not held and releases it only when it is held; it returns
	 * true only when the lock state actually changed.
	 */
	public boolean keepScreenOn(boolean keep) {
		if (keep == true && mWakeLock.isHeld() == false) {
    		if (mWakeLock != null) {
    			mWakeLock .acquire();
    			return true;
    		}
    	}
		else if (keep == false) {
    		if (mWakeLock.isHeld() == true) {
    			if (mWakeLock != null) {
    				mWakeLock.release();
    				return true;
    			}
    		}
    	}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Removes any leftover firmware file before the screen is built; onDestroy does the same
		// on exit.
		DownloadFileFromServerAsyncTask.deleteExitFwFile(this);
		
		// Phones, and tablets whose model contains "lg-f300", get the translucent theme; it must
		// be set before super.onCreate to take effect.
		boolean nIsTalet = AppUtil.isTablet(this);
		if (Build.MODEL.toLowerCase().contains("lg-f300")) {
			nIsTalet = false;
		}
	    if (nIsTalet == false) {    	
	    	setTheme(android.R.style.Theme_Translucent_NoTitleBar);
	    }
		
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen on briefly after the lock is released.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ON_AFTER_RELEASE, "My Tag");
		
		setContentView(R.layout.activity_setting);	
		try {
			// The version label is the package versionName placed between the head and tail
			// strings; if the package lookup fails, the label keeps its layout text.
			String apkVersion = getString(R.string.activity_setting_ver_head);
			apkVersion += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			apkVersion += getString(R.string.activity_setting_ver_tail); 
			
			TextView versionText = (TextView) findViewById(R.id.idUserName);
			versionText.setText(apkVersion);
			
		} catch (PackageManager.NameNotFoundException e1) {
        	e1.printStackTrace();
		}
		
	    // Other tablets keep the default theme but are resized to the custom dialog width and
	    // height.
	    if (nIsTalet) {
		    Window window = getWindow();
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
		    lp.copyFrom(window.getAttributes()); 
	        lp.width  = AppUtil.getCustomDialogWidth(this);
	        lp.height = AppUtil.getCustomDialogHeight(this); 
 
	        window.setAttributes(lp);
	    }

		AppUtil.initAppUtil(this);

		mNFCWorker = new NFCWorker(); 
		mBluetoothWorker = new BluetoothWorker(this); 
		mGPSWorker = new GPSWorker();
		mUSBWorker = new USBWorker();
		mAutoQRWorker = new AutoQRWorker();

		nfcManager = new NFCManager(this);

		// "intro_ani_disable" skips the fade-in; the other screens reached from this one set it so
		// that switching tabs does not animate.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("intro_ani_disable")) {
			overridePendingTransition(R.anim.hold, R.anim.hold);
		}
		else {
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}

		// The same receiver is registered once for each of the five actions and is unregistered a
		// single time in onDestroy.
		final IntentFilter intentFilter = new IntentFilter(ACTION_BLUETOOTH_DEVICE_SELECT);
		registerReceiver(this.mReceiver, intentFilter);

		final IntentFilter intentFilter2 = new IntentFilter(ACTION_BLUETOOTH_DEVICE_FOUNDED);
		registerReceiver(this.mReceiver, intentFilter2);
		final IntentFilter intentFilter3 = new IntentFilter(ACTION_BLUETOOTH_PAIRED_DEVICE_CONNECT_FAIL);
		registerReceiver(this.mReceiver, intentFilter3);
		final IntentFilter intentFilter4 = new IntentFilter(ACTION_BLUETOOTH_DEVICE_CONNECT_FAIL);
		registerReceiver(this.mReceiver, intentFilter4);
		final IntentFilter intentFilter5 = new IntentFilter(ACTION_BLUETOOTH_ON);
		registerReceiver(this.mReceiver, intentFilter5);

		// The manual tab is hidden unless "print_setting" is true; handler message 2 re-evaluates
		// this after a device exchange.
		boolean print_setting = false;
		SharedPreferences pref = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		if(pref != null)
		{
			print_setting = pref.getBoolean("print_setting", false);
		}
		
		if(print_setting == false)
		{
			RadioButton manual = (RadioButton) findViewById(R.id.idRaidobutton_type4);
			manual.setVisibility(View.INVISIBLE);
		}

    	View nTopViews = findViewById(R.id.include_top_view);
    	
    	RadioGroup	nRadioGroup = (RadioGroup)nTopViews.findViewById(R.id.radiogroup_setting);
    	TextView	nTextview = (TextView)nTopViews.findViewById(R.id.idCaption);
    	nTextview.setText(R.string.activity_setting_caption);
    	
		// Selects the first tab before the listener is attached, so this initial check does not
		// open another screen.
		nRadioGroup.check(R.id.idRaidobutton_type1);
    	nRadioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Each other tab starts its activity with the animation disabled and
						// closes this screen, so the tabs behave as one screen.
						if (checkedId == R.id.idRaidobutton_type2) {				
							Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
							intent.putExtra("intro_ani_disable", true);
							startActivity(intent);
							finish();
						}
						else if(checkedId == R.id.idRaidobutton_type3) {
							Intent intent = new Intent(SettingActivity.this, BuyPaperActivity.class);
							intent.putExtra("intro_ani_disable", true); 
							startActivity(intent);
							finish();
						}
						else if (checkedId == R.id.idRaidobutton_type4) {
							Intent intent = new Intent(SettingActivity.this, ManualActivity.class);
							intent.putExtra("intro_ani_disable", true);
							startActivity(intent);
							finish();
						}
					}
				});
    	
    	findViewById(R.id.idSettingNew).setVisibility(AppUtil.isFirmwareUpdate() ? View.VISIBLE : View.INVISIBLE); 

		Button btnDevInfo = (Button)findViewById(R.id.idDevInfo);

		// The device-info button blinks in an accent colour when a firmware update is pending or
		// the screen was opened from a notification.
		boolean isFromNotification = getIntent().getBooleanExtra("isFromNotification", false); 
		if(AppUtil.isFirmwareUpdate() || isFromNotification){ 
			btnDevInfo.startAnimation(AppUtil.getBlinkAnimation()); 
			btnDevInfo.setTextColor(0xffdb0d5b);
		}else{ 
			btnDevInfo.setTextColor(0xff000000); 
		} 

    	nTopViews.findViewById(R.id.idQuit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            finish();
	            AppUtil.setDialogActivity(null);
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
				
			}
		});
		
		// The NFC row is enabled and clickable only when an adapter exists; a click opens the
		// system NFC settings rather than toggling anything here.
		boolean bIsCan = mNFCWorker.isCan();
		View nfcTitle = findViewById(R.id.idNFCTitle);
		nfcTitle.setEnabled(bIsCan);
		if (bIsCan == false) {
			((TextView) nfcTitle).setTextColor(0xff000000);
		}
		CheckBox checkView = (CheckBox) findViewById(R.id.idNFC);
		checkView.setEnabled(bIsCan);
		mNFC = mNFCWorker.isUse();
		checkView.setChecked(mNFC);
		if (bIsCan == true) {
			findViewById(R.id.idNFCClick).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchNFCsetting();
				}
			});
		}
		
		
		// Any of the five model flags hides the whole NFC row; sppStart repeats this check after a
		// connection.
		boolean isPD241 = pref.getBoolean("is_pd241", false);
		boolean isPD238 = pref.getBoolean("is_pd238", false);
		boolean isPD251 = pref.getBoolean("is_pd251", false);
		boolean isPD261 = pref.getBoolean("is_pd261", false);
		boolean isPD269 = pref.getBoolean("is_pd269", false);
		if(isPD241 || isPD238 || isPD251 || isPD261 || isPD269)
		{
			// These printer models hide the NFC setting row
			findViewById(R.id.idNFCClick).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.idNFCClick).setVisibility(View.VISIBLE);
		}
		
		bIsCan = mBluetoothWorker.isCan();
		View bluetoothTitle = findViewById(R.id.idBluetoothTitle);
		bluetoothTitle.setEnabled(bIsCan);
		if (bIsCan == false) {
			((TextView) bluetoothTitle).setTextColor(0xff000000);
		}
		checkView = (CheckBox) findViewById(R.id.idBluetooth);
		checkView.setEnabled(bIsCan);
		
		mBluetooth = mBluetoothWorker.isUse();
		checkView.setChecked(mBluetooth);
		if (bIsCan == true) {
			findViewById(R.id.idBluetoothClick).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the shown state, asks the worker to switch the adapter, and updates
					// the checkbox at once without waiting for the change to finish.
					mBluetooth = mBluetooth == true ? false : true;
					mBluetoothWorker.setUse(mBluetooth);
					CheckBox checkView = (CheckBox) findViewById(R.id.idBluetooth);
					checkView.setChecked(mBluetooth);
				}
			});
		}
		
		bIsCan = mUSBWorker.isCan();

		View usbTitle = findViewById(R.id.idUSBTitle);
		usbTitle.setEnabled(bIsCan);
		if (bIsCan == false) {
			((TextView) usbTitle).setTextColor(0xff000000);
		}
		checkView = (CheckBox) findViewById(R.id.idUSB);
		checkView.setEnabled(bIsCan);
		mUSB = mUSBWorker.isUse(this);
		checkView.setChecked(mUSB);
		if (bIsCan == true) {
			findViewById(R.id.idUSBClick).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the development settings and expects REQUEST_USB back, where the
					// checkbox is refreshed from the real setting.
					mUSBWorker.switchUse(SettingActivity.this, REQUEST_USB);
				}
			});
		}

		FacebookWorker facebookWorker = FacebookWorker.getInstance();
		boolean useFacebook = facebookWorker.isCanSetting();
		TwitterWorker twitterWorker = TwitterWorker.getInstance();
		boolean useTwitter = twitterWorker.isCanSetting();
		CyWorldWorker cyworldWorker = CyWorldWorker.getInstance();
		boolean useCyworld = cyworldWorker.isCanSetting();
		// The SNS section is hidden unless at least one of the three services allows setting;
		// otherwise each service row is wired or hidden on its own.
		if ((useFacebook || useTwitter || useCyworld) != true) {
			findViewById(R.id.idSNS).setVisibility(View.GONE);
		}
		else {
			View viewClick = findViewById(R.id.idFacebookClick);			
			if (useFacebook == true) {
				checkView = (CheckBox) findViewById(R.id.idFacebook);
				facebookWorker.initActivity(this);
				mFacebook = facebookWorker.isSignature();
				checkView.setChecked(mFacebook);
				viewClick.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						// Sign-in passes the checkbox id as request code; mSingatureResultListener
						// later sets the real checked state from the result, while sign-out
						// unchecks at once.
						mFacebook = !mFacebook;
						if (mFacebook)
						{
							FacebookWorker.getInstance().logIn(R.id.idFacebook, mSingatureResultListener);						
						}
						else 
						{
							FacebookWorker.getInstance().logOut();
							
							((CheckBox) findViewById(R.id.idFacebook)).setChecked(false);
						}
					}
				});
			}
			else {
				viewClick.setVisibility(View.GONE);
			}
			viewClick = findViewById(R.id.idTwitterClick);
			if (useTwitter == true) {
				checkView = (CheckBox) findViewById(R.id.idTwitter);
				twitterWorker.initActivity(this);
				mTwitter = twitterWorker.isSignature();
				checkView.setChecked(mTwitter);
				viewClick.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						mTwitter = !mTwitter;
						if (mTwitter)
						{
							TwitterWorker.getInstance().logIn(R.id.idTwitter, mSingatureResultListener);						
						}
						else 
						{
							TwitterWorker.getInstance().logOut();
							((CheckBox) findViewById(R.id.idTwitter)).setChecked(false);
						}
					}
				});
			}
			else {
				viewClick.setVisibility(View.GONE);
			}
			viewClick = findViewById(R.id.idCyworldClick);
			if (useCyworld == true) {
				checkView = (CheckBox) findViewById(R.id.idCyworld);
				cyworldWorker.initActivity(this);
				mCyworld = cyworldWorker.isSignature();
				checkView.setChecked(mCyworld);
				viewClick.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						mCyworld = !mCyworld;
						if (mCyworld)
						{
							CyWorldWorker.getInstance().logIn(R.id.idCyworld, mSingatureResultListener);						
						}
						else 
						{
							CyWorldWorker.getInstance().logOut();
							((CheckBox) findViewById(R.id.idCyworld)).setChecked(false);
						}
					}
				});
			}
			else {
				viewClick.setVisibility(View.GONE);
			}
			
		}
		findViewById(R.id.idDevInfo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the firmware blink, then reads device information over USB when connected,
				// or starts a Bluetooth connection with no address.
				v.clearAnimation();
				if (PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED)) {
					PrintManager.getInstance(SettingActivity.this).getDeviceInformation();
				}
				else {
					sendBluetooth(null);
				}				
			}			
		}); 
		
		// Three quick taps print the hidden test file when a printer is connected
		findViewById(R.id.idHidden).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap starts a 500 ms window and later taps only count; for example,
				// three taps inside the window print the hidden file, while two or four do
				// nothing.
				if (mHiddenTimer == null) {
		    		TimerTask task = new TimerTask(){

						@Override
						public void run() {
							if (mHiddenClickCount == 3) {
					    		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
						    	path +=  "/PD221/Pocket_Photo.svc";
						    	File file = new File(path);
	
						    	// The test file is printed only over USB and only if it exists on
						    	// external storage; the counter and timer reset either way.
						    	if (file.exists() == true && PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED)) {
				
									Intent printintent = new Intent(SettingActivity.this, PrintActivity.class);
									printintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									printintent.putExtra("hidden_path", path);
									startActivity(printintent);
						    	}
							}
							mHiddenTimer = null;
							mHiddenClickCount = 0;
						}
		    		};
		    		mHiddenTimer = new Timer();
		    		mHiddenTimer.schedule(task, 500);
				}
				mHiddenClickCount++;
			}
		});

		
		TextView dev = (TextView)findViewById(R.id.idDeveloper);
		String devText = (String) dev.getText();
		devText = devText + ":";
		dev.setText(devText);
		
		
		TextView devInfo = (TextView)findViewById(R.id.idDeveloperInfo);		
		devInfo.setText(Html.fromHtml("<a href='test://test01/'>http://developer.example</a>"));
		devInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://developer.example/resource/mobilePrinter/RetrieveOverview.dev");
				intent.setData(uri);
				startActivity(intent);
			}
			
		});
		
		
		TextView openSource = (TextView)findViewById(R.id.openSource);		
		openSource.setText(Html.fromHtml("<a href='test://test01/'>Open Source License</a>"));
		openSource.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				Intent intent = new Intent(SettingActivity.this, OpenSourceLicenseActivity.class);
				intent.putExtra("intro_ani_disable", true); 
				startActivityForResult(intent, SETTING_ACTIVITY_REQUEST_CODE);
			}
			
		});
	      // The shake option is shown only when "AvailableShakePrinting" is set, and each click
	      // stores the checkbox state under "ShakeActionEnable".
	      if(pref.getBoolean("AvailableShakePrinting", false))
	      {
	    	
				CheckBox shakeCheckBox = (CheckBox) findViewById(R.id.idShake);
				boolean isShakeEnable = pref.getBoolean("ShakeActionEnable", false);

				shakeCheckBox.setChecked(isShakeEnable);
		    	
				shakeCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences isPref = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
						SharedPreferences.Editor edit = isPref.edit();
						edit.putBoolean("ShakeActionEnable", ((CheckBox)v).isChecked());
						edit.commit();

					}
				});
	    }
	    else
	    {
	    	findViewById(R.id.idShakeAction).setVisibility(View.GONE);
	    }
	    
	}

	

	/**
	 * Picks an NFC settings intent: the standard one for "lg-f240" models and API 19+, otherwise a
	 * search of the activities in packages that answer the wireless settings action.
	 */
	public void launchNFCsetting() {
		PackageManager pm = getPackageManager();
		Intent intent = new Intent("android.settings.NFCSHARING_SETTINGS");
		if (Build.MODEL.toLowerCase().contains("lg-f240")) {
			intent = new Intent(Settings.ACTION_NFC_SETTINGS);
		}
		else if (Build.VERSION.SDK_INT >= 19) {
			intent = new Intent(Settings.ACTION_NFC_SETTINGS);
		}
		else {
			pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// Look for an NFC settings activity among the wireless settings packages
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
			// The break only leaves the inner loop, so a match found in a later package replaces
			// an earlier one; with no match, the wireless settings intent itself is started.
			for (ResolveInfo info : matches) {
				Intent pkgIntent = new Intent();
				pkgIntent.setPackage(info.activityInfo.packageName.toString());
				List<ResolveInfo> activities = pm.queryIntentActivities(pkgIntent, 0);
				for (ResolveInfo act : activities) {
					if (act.activityInfo.name.toLowerCase().contains("nfc")) {
						intent = new Intent();
						intent.setClassName(info.activityInfo.packageName, act.activityInfo.name);
						break;
					}
				}
			}
		}
		startActivity(intent);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		
		// Back closes the screen with the same fade-out as the quit button and clears the dialog
		// activity; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			finish();
            AppUtil.setDialogActivity(null);
			overridePendingTransition(R.anim.hold, R.anim.fade_out);

		}
		else {
			return super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
    // Create a message handling object as an anonymous class.
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {
        	// Message 0 shows device information carried as bytes; pressing OK while USB is
        	// connected writes the settings back to the printer.
        	if (msg.what == 0) {
        		if (msg.obj != null) {
        			AlertWorker.showAlertOK(SettingActivity.this, (byte[]) msg.obj, R.string.dialog_ok,
        					new AlertWorker.OnAlertListener() {		
        						@Override
        						public void onClick(Object tag) {
        							if (tag != null && (Integer) tag == DialogInterface.BUTTON_POSITIVE) {
        								if (PrintManager.getInstance().hasManagerState(PrintManager.PrintStatus.USB_CONNECTED)) {
        									PrintManager.getInstance(SettingActivity.this).setDeviceInformation();
        									overridePendingTransition(R.anim.hold, R.anim.fade_out);
        								}
        							}
        						}
        			});
        		}
        	}
        	else if (msg.what == 1) {
        		AlertWorker.showAlertOK(SettingActivity.this,
        					R.string.sns_msg_authfail,
        					null);
        	}
        	else if (msg.what == 2) {
        		// Message 2 ends the connection wait in sppStart and shows the device information
        		// read over Bluetooth; how the session ends depends on the button pressed.
        		endConnect = true;
        		AlertWorker.showAlertOK(SettingActivity.this, 0, (byte[]) msg.obj, R.string.dialog_ok,
					new AlertWorker.OnAlertListener() {		
						@Override
						public void onClick(Object tag) {
							if (tag == null) {
								// A dismissal with no button closes the session; any button ends
								// it with EndSppSession instead.
								if(mtrans != null)
									mtrans.CloseSppSession();
								mtrans = null;
							}
							else if (((Integer) tag) != AlertDialog.BUTTON1) {

								if(mtrans != null)
									mtrans.EndSppSession();
								mtrans = null;
							}
							else {

								if(mtrans != null)
									mtrans.EndSppSession();
								mtrans = null;
								overridePendingTransition(R.anim.hold, R.anim.fade_out);
								// On the positive button, the printer's auto-off time and print
								// mode are saved, then the manual tab and firmware indicators are
								// refreshed, because the exchange may have changed them.
								SharedPreferences myPreferences = AppUtil.getPreferences();
								SharedPreferences.Editor editor = myPreferences.edit();
								editor.putInt("autotime_off", PrintManager.mAutoTime);
								editor.putInt("print_mode", PrintManager.mPrintMode);
								editor.commit();
								

								boolean print_setting = false;
								SharedPreferences pref = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
								if(pref != null)
								{
									print_setting = pref.getBoolean("print_setting", false);
								}
								
								if(print_setting == false)
								{
									RadioButton manual = (RadioButton) findViewById(R.id.idRaidobutton_type4);
									manual.setVisibility(View.INVISIBLE);
								}
								else
								{
									RadioButton manual = (RadioButton) findViewById(R.id.idRaidobutton_type4);
									manual.setVisibility(View.VISIBLE);
								}
										
								findViewById(R.id.idSettingNew).setVisibility(AppUtil.isFirmwareUpdate() ? View.VISIBLE : View.INVISIBLE); 

								Button btnDevInfo = (Button)findViewById(R.id.idDevInfo);
								if(AppUtil.isFirmwareUpdate()){ 
									btnDevInfo.startAnimation(AppUtil.getBlinkAnimation()); 
									btnDevInfo.setTextColor(0xffdb0d5b);
								}else{ 
									btnDevInfo.setTextColor(0xff000000); 
								} 
							}
						}
        		});
        	}
        	else if (msg.what == 3) {
        		// Message 3 reports a failed connection; setting endConnect lets the waiting
        		// dialog close.
        		if(mtrans != null)
        			mtrans.CloseSppSession();
        		mtrans = null;
        		endConnect = true;
        		AlertWorker.showAlertToast(SettingActivity.this, R.string.print_device_connect_fail,
						new AlertWorker.OnAlertListener() {		
							@Override
							public void onClick(Object tag) {
							}
				});
        	}
        	else if (msg.what == 4) {
        		AppUtil.createToast(SettingActivity.this, R.string.device_set_success, Toast.LENGTH_SHORT);
        		AppUtil.showToast();
        	}
        }
    }; 
    
    // The received listener performed by the callback notification
    SnsWorker.SingatureResultListener mSingatureResultListener = new SnsWorker.SingatureResultListener() {
    	public void onSingatureResultListener(int requestCode, int resultCode, Intent data) {		
    		CheckBox checkView = null;

    		if (requestCode == R.id.idFacebook)
    		{
    			mFacebook = (resultCode == 1) ? true : false;
    			
	    		checkView = (CheckBox) findViewById(R.id.idFacebook);
	    		checkView.setChecked(mFacebook);
	    		
    			if (resultCode == 1)
	    		{
	    			
	    		}
	    		else 
	    		{
	    			if (resultCode == 0)
	    			{
	    				mHandler.obtainMessage(1).sendToTarget();
	    			}
	    		}
    		}
    		else if (requestCode == R.id.idTwitter)
    		{
    			mTwitter = (resultCode == 1) ? true : false;
    	    	
	    		checkView = (CheckBox) findViewById(R.id.idTwitter);
	    		checkView.setChecked(mTwitter);
	    		
	    		if (resultCode == 1)
	    		{	    			
	    		}
	    		else 
	    		{
	    			if (resultCode == 0)
	    			{
	    				mHandler.obtainMessage(1).sendToTarget();
	    			}
	    		}
    		}
    		else if (requestCode == R.id.idCyworld)
    		{
    			mCyworld = (resultCode == 1) ? true : false;
    			
	    		checkView = (CheckBox) findViewById(R.id.idCyworld);
	    		checkView.setChecked(mCyworld);
	    		
	    		if (resultCode == 1)
	    		{	    			
	    		}
	    		else 
	    		{
	    			if (resultCode == 0)
	    			{
	    				mHandler.obtainMessage(1).sendToTarget();
	    			}
	    		}
    		}
    		
    	}
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GPS results need no action; the USB result re-reads the real setting, and the license
		// screen's RESULT_OK closes this screen too.
		if (requestCode != REQUEST_GPS) {
			if (requestCode == REQUEST_USB) {
				CheckBox checkView = (CheckBox) findViewById(R.id.idUSB);
				checkView.setChecked(mUSBWorker.isUse(this));				
			}
			else if (requestCode == SETTING_ACTIVITY_REQUEST_CODE) {
				if(resultCode == Activity.RESULT_OK){
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the system Bluetooth settings; callers finish this screen right afterwards.
	 */
	public void launchBTsetting() {
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}
}
