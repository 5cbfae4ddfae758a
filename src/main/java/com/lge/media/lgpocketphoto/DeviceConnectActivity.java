/*
 * Lets the user pick a nearby PocketPhoto device over Bluetooth and returns its MAC address to the
 * caller. initialize clears the shared device collection, shows the search panel and, after 500
 * ms, asks the base class to enable Bluetooth. When onBluetoothState reports STATE_ON, it either
 * opens Bluetooth settings on models flagged by Utils.checkModel or requests the paired list.
 * onPairedResult keeps that list and starts discovery behind a coarse-location permission check
 * and, on API 29 and later, a GPS check. The receiver, live between onStart and onStop, adds found
 * devices whose name passes isPocketPhotoDevice and refreshes the list; a discovery that ends
 * within 5 s restarts the chain.
 */
package com.lge.media.lgpocketphoto;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lge.media.lgpocketphoto.adapter.DeviceListAdapter;
import com.lge.media.lgpocketphoto.custom.permission.Permission;
import com.lge.media.lgpocketphoto.custom.permission.PermissionListener;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.IBluetoothStateListener;
import com.lge.media.lgpocketphoto.utill.IPairedDeviceListener;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectActivity extends PocketPhotoBaseActivity implements
		IBluetoothStateListener, IPairedDeviceListener, ISimpleDialogListener, ISimpleDialogCancelListener {
	protected static final String LOG_TAG = "DeviceConnectActivity";
	/**
	 * Shared by the location dialog buttons and the location settings screen result, so all of
	 * those callbacks test for this one code.
	 */
	private static final int REQUEST_LOCATION_OPEN = Define.REQUEST_CODE_LOCATION_ENABLE_DIALOG; // 위치 설정 화면 요청 코드

	LinearLayout mDeviceLayer;
	RelativeLayout mSearchLayer;

	ListView mListView;
	DeviceListAdapter mAdapter;

	TextView mSearchInfo;
	TextView mSearchClose;

	RequestManager mGlide;
	ImageView mSearchAni;

	/**
	 * Start time of the current discovery. When ACTION_DISCOVERY_FINISHED arrives it is compared
	 * against the finish time to spot runs that ended too quickly.
	 */
	long mDiscoveryRunTime = 0;
	/**
	 * Paired devices from the last non-empty onPairedResult, null until then. Used to look up a
	 * name for found devices by address.
	 */
	List<DeviceModel> mPairedList;

	/**
	 * ********************************************************************************************
	 *   LIFE CYCLE
	 * ******************************************************************************************* */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_connect_main);
		
		// Toolbar menu_0 restarts the search, and home leaves with RESULT_CANCELED.
		setSupportActionBar((ViewGroup) findViewById(R.id.toolBarLayer),
				new PocketPhotoToolBar.onToolBarMenuSelected() {
					@Override
					public void onSelect(int itemId) {
						switch (itemId) {
							case R.id.id_menu_0 : {
								Log.d(LOG_TAG,"Click Reload");
								rediscovery();
								break;
							}//case_
							case R.id.id_home : {
								DeviceConnectActivity.this.setResult(RESULT_CANCELED);
								DeviceConnectActivity.this.finish();
								break;
							}//case_
						}//switch
					}
				}
		);
		
		// Status bar color change.
		setStatusBarColor(this, Utils.getColor(R.color.theme_light_color));
		
		updateAppPos(this);

		mSearchLayer = (RelativeLayout) findViewById(R.id.id_search_guide);
		mSearchAni = (ImageView) findViewById(R.id.id_searching_ani);
		mSearchInfo = (TextView) findViewById(R.id.id_search_info);
		mSearchClose = (TextView) findViewById(R.id.id_close);
		mDeviceLayer = (LinearLayout) findViewById(R.id.id_search_device_layer);
		mListView = (ListView) findViewById(R.id.id_list);
		mGlide = Glide.with(this);

		initialize();
	}//onCreate

	@Override
	protected void onStart() {
		Log.d(LOG_TAG,"onStart");
		super.onStart();
		// Service binding and the receiver are set up here and undone in onStop, keeping both tied
		// to the started state.
		doBindService();
		registerReceiver();
	}

	@Override
	protected void onStop() {
		Log.d(LOG_TAG,"onStop");
		super.onStop();
		doUnbindService();

		unregisterReceiver();
	}

	@Override    
    protected void onPause() {

		Log.d(LOG_TAG,"onPause");

        super.onPause();
    }//onPause

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(LOG_TAG,"onNewIntent");
		super.onNewIntent(intent);
	}

    @Override    
    protected void onResume() {

    	Log.d(LOG_TAG,"onResume");

		super.onResume();
		setTitle(R.string.desc_device_connect_title);
	}//onResume

	@Override
	protected void onDestroy() {
		Log.d(LOG_TAG,"onDestroy");
		// Any running scan is cancelled before teardown so it does not keep going after the screen
		// is gone.
		cancelDiscoveryDevices();

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		BluetoothOppService oppServerService = PocketPhotoManager.getInstance().getOppServerService();
		// The back key is ignored while the OPP service is receiving a share; otherwise the screen
		// closes with RESULT_CANCELED.
		if( oppServerService != null && oppServerService.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING) ) {
			return;
		}
		setResult(RESULT_CANCELED);
		finish();
	}//onBackPressed
	
	/**
	 * ********************************************************************************************
	 *   INITIALIZE
	 * ******************************************************************************************* */
	protected void initialize() {
		// Resets the shared device collection before a new search begins.
		PocketPhotoDoc.getInstance().setDeviceMap(null);

		// Also set here, so a finish broadcast that arrives before any start broadcast is measured
		// from initialization.
		mDiscoveryRunTime = System.currentTimeMillis();
		
		mSearchLayer.setVisibility(View.VISIBLE);
		mGlide.load(R.drawable.search_ani_00000).into(mSearchAni);
		mSearchInfo.setText(R.string.discovery_ready);
		mSearchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDiscoveryDevices();
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mDeviceLayer.setVisibility(View.INVISIBLE);
		// The adapter starts on the shared device list; deviceListRefresh later sets it again from
		// PocketPhotoDoc.
		mAdapter = new DeviceListAdapter(this, R.layout.row_device_connect_list, PocketPhotoDoc.getInstance().getDeviceList() );
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's address becomes the activity result through
				// sendResultAndFinish.
				DeviceModel item = (DeviceModel) mAdapter.getItem(position);
				String macAddress = item.getAddress();
	            sendResultAndFinish(macAddress);
			}
		});

		// Starts the enable, paired list and discovery chain described in onBluetoothState and
		// onPairedResult.
		enabledBluetooth();
	}


	/**
	 * ********************************************************************************************
	 *   CUSTOMIZE
	 * ******************************************************************************************* */
	private void rediscovery() {
		//remove list
		mAdapter.setList(null);
		// rediscovery empties the list, shows the search panel again, cancels any running scan and
		// then reruns the whole enable chain.
		mAdapter.notifyDataSetChanged();

		mSearchLayer.setVisibility(View.VISIBLE);
		mGlide.load(R.drawable.search_ani_00000).into(mSearchAni);
		mSearchInfo.setText(R.string.discovery_ready);

		mDeviceLayer.setVisibility(View.INVISIBLE);
		//search reset
		cancelDiscoveryDevices();
		enabledBluetooth();
	}

	// Device Add to List
	private void deviceListRefresh() {
		// Called for each matching device found. It swaps the search panel for the list and puts
		// back the static first animation frame.
		mSearchLayer.setVisibility(View.INVISIBLE);
		mGlide.load(R.drawable.search_ani_00000).into(mSearchAni);

		mDeviceLayer.setVisibility(View.VISIBLE);
		mAdapter.setList(PocketPhotoDoc.getInstance().getDeviceList());
	    mAdapter.notifyDataSetChanged();

	}//deviceListRefresh

	private void displayStartDiscovery() {
		// The searching animation is loaded as a GIF, with Glide caching the source data on disk.
		mGlide.load(R.raw.searching_ani).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mSearchAni);
		mSearchInfo.setText(R.string.discovering_device);
	}

	private void displayDiscoveryFinished() {
		// The manager is told the scan ended before the UI decides between the list and the
		// not-found message.
		PocketPhotoManager.getInstance().finishDiscoveryDevices();// 스캔 종료

		mGlide.load(R.drawable.search_ani_00000).into(mSearchAni);

		// if No Device Found..
		if( mAdapter.getCount()==0 ) {
			mSearchLayer.setVisibility(View.VISIBLE);
			mDeviceLayer.setVisibility(View.GONE);
			mSearchInfo.setText(R.string.not_find_device);
		}
		else {
			mSearchLayer.setVisibility(View.INVISIBLE);
			mDeviceLayer.setVisibility(View.VISIBLE);
		}
	}

	private void enabledBluetooth() {
		// Each call posts a new 500 ms delayed enable request. Initialization, rediscovery, short
		// discoveries and failed starts all come back through here.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				enabledBluetooth(DeviceConnectActivity.this);
			}
		}, 500);
	}

	private void pairedDevices() {
		PocketPhotoManager.getInstance().pairedDevices(this);
	}

	private void discoveryDevices() {

		PermissionListener permissionlistener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				// After permission is granted there are three outcomes: prompt for location on API
				// 29 and later when GPS is off, start discovery, or handle a start failure.
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// api level 29 이상에서만 GPS 확인하여 처리
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
						&& locationManager != null
						&& !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// api 29 이상 - location 켜야함.
					showLocationEnablePopup();
				} else if(PocketPhotoManager.getInstance().discoveryDevices()) {
					Log.d(LOG_TAG,"discoveryDevices true");
					// A successful start empties the shared device map, dropping entries from
					// earlier scans.
					PocketPhotoDoc.getInstance().getDeviceMap().clear();
				}
				else {
					mSearchInfo.setText(R.string.discovery_fail);
					// A failed start turns the Bluetooth adapter off and reruns the enable chain,
					// so the sequence starts again from the Bluetooth step.
					BluetoothAdapter.getDefaultAdapter().disable();
					enabledBluetooth();
				}
			}
			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				DialogUtils.showToast(R.string.toast_msg_necessary_permission_not_allow);
				Log.d(LOG_TAG, "isDontReCommand: " + ActivityCompat.shouldShowRequestPermissionRationale(DeviceConnectActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION));
			}
		};

		// 마쉬멜로우(6.0) 버전 이상만 처리
		// 마쉬멜로우 api 23버전 미만에서는 위험권한 처리가 없으므로 바로 검색
		if (Build.VERSION.SDK_INT >= 23) {
			// Only ACCESS_COARSE_LOCATION is requested. A denial shows a toast and leaves the scan
			// unstarted.
			new Permission(this)
					.setPermissionListener(permissionlistener)
					.setPermissions(
							Manifest.permission.ACCESS_COARSE_LOCATION
					)
					.check();
		}
		else {
			// Below API 23 there is no runtime permission step, so discovery starts at once with
			// the same success and failure handling.
			if(PocketPhotoManager.getInstance().discoveryDevices()) {
				Log.d(LOG_TAG,"discoveryDevices true");
				PocketPhotoDoc.getInstance().getDeviceMap().clear();
			}
			else {
				mSearchInfo.setText(R.string.discovery_fail);
				BluetoothAdapter.getDefaultAdapter().disable();
				enabledBluetooth();
			}
		}
	}

	private void cancelDiscoveryDevices() {
		// Cancelling is attempted only when the manager reports a discovery in progress.
		if(PocketPhotoManager.getInstance().isDiscoveryDevices()){
			PocketPhotoManager.getInstance().cancelDiscoveryDevices();
		}
	}

	/**
	 * ********************************************************************************************
	 *   EVENT
	 * ******************************************************************************************* */

	public void registerReceiver() {
		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		// These three actions drive the receiver: found devices fill the list, and the start and
		// finish events time each discovery.
		filter.addAction(BluetoothDevice.ACTION_FOUND); // Used when obtaining a device
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); //Device discovery start event
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //5. 블루투스 검색 종료 Intent 처리

		registerReceiver(mReceiver, filter);
	}

	public void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//3. 블루투스 장치 정보 Intent 처리
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(LOG_TAG,"ACTION_FOUND device: " + device.getName());
				Log.d(LOG_TAG,"ACTION_FOUND address: " + device.getAddress());

				// The broadcast name can be null. A paired device with the same address, compared
				// case-insensitively, supplies its stored name instead.
				String deviceName = device.getName();
				if(mPairedList != null) {
					for (int i = 0; i < mPairedList.size(); i++) {
						DeviceModel model = mPairedList.get(i);
						if (model.getAddress().toLowerCase().equals(device.getAddress().toLowerCase())) {
							deviceName = model.getName();
							break;
						}
					}

				}
				Log.d(LOG_TAG,	"find paired device_name: "	+ deviceName );

				// Only names that isPocketPhotoDevice accepts are listed. The stored model keeps
				// the broadcast name and address, not the paired-list name used for this check.
				if(deviceName != null && DataParseHelper.getInstance().isPocketPhotoDevice(deviceName)) {
					DeviceModel setModel = new DeviceModel();
					setModel.setValue(DeviceModel.KEY_NAME, device.getName());
					setModel.setValue(DeviceModel.KEY_ADDRESS, device.getAddress());

					PocketPhotoDoc.getInstance().putDevice(setModel);

					deviceListRefresh();
				}

			}//if_action

			//Handling when finding Device
			else if( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals( action ) ) {

				Log.d(LOG_TAG,"startDiscovery");
				// The timer restarts at the real discovery start, so the 5 s check measures this
				// run only.
				mDiscoveryRunTime = System.currentTimeMillis();
				displayStartDiscovery();
			}

			else if( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) ) {

				Log.d(LOG_TAG,"endDiscovery");
				long finishTime = System.currentTimeMillis();
				Log.d(LOG_TAG,"end - start time: "+ (finishTime- mDiscoveryRunTime));
				// a discovery that ended too quickly is restarted
				if( ( finishTime- mDiscoveryRunTime )> 5000L ){
					displayDiscoveryFinished();
				}
				else {
					enabledBluetooth();
				}
			}
		}
	};

	/**
	 * @brief  Returning the address of the selected device
	 */
	public void sendResultAndFinish(String address) {
		// Set result and finish this Activity
		Intent intent = new Intent();
		// The caller reads the selected MAC address under this key together with RESULT_OK.
		intent.putExtra("result_select_mac_address", address);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBluetoothState(int state) {
		Log.d(LOG_TAG, "onBluetoothState: state(On == 11, 12): " + state);
		// On 상태에서만 페어링 리스트 요청함
		if(state == BluetoothAdapter.STATE_ON) {
			// On models flagged by Utils.checkModel, Bluetooth settings open instead, and no
			// paired list request or discovery happens here.
			if(Utils.checkModel()) {
				// Open the default Bluetooth settings instead.
				launchBluetoothSetting();
			}
			else {
				pairedDevices();
			}
		}
		else {
			DialogUtils.showToast(R.string.toast_msg_bluetooth_enabled_fail);
		}
	}

	@Override
	public void onPairedResult(List<DeviceModel> list) {
		Log.d(LOG_TAG, "onPairedResult: list: " + list);
		// keep paired devices to resolve the names of discovered devices
		if(list != null && list.size() > 0) {
			if(mPairedList == null) {
				mPairedList = new ArrayList<DeviceModel>();
			}
			mPairedList.clear();
			mPairedList.addAll(list);
		}
		discoveryDevices();
	}

	/**
	 * ********************************************************************************************
	 *   OVERRIDE
	 * ******************************************************************************************* */
	@Override
	public void onFragmentLoad() {

	}//onFragmentLoad
	
	@Override
	protected void onLoaderUpdate() {

	}//onLoaderUpdate
	
	@Override
	protected void update() {

	}//update

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from location settings, API 29 and later is checked again. With GPS on,
		// discovery starts after 1000 ms with the usual start and failure handling; with GPS off
		// the failure text is shown. Below API 29 nothing happens.
		if (requestCode == REQUEST_LOCATION_OPEN) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// api level 29 이상에서만 GPS 확인하여 처리
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && locationManager != null) {
				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (PocketPhotoManager.getInstance().discoveryDevices()) {
								Log.d(LOG_TAG, "discoveryDevices true");
								PocketPhotoDoc.getInstance().getDeviceMap().clear();
							}
							else {
								mSearchInfo.setText(R.string.discovery_fail);
								BluetoothAdapter.getDefaultAdapter().disable();
								enabledBluetooth();
							}
						}
					}, 1000);
				}
				else {
					mSearchInfo.setText(R.string.discovery_fail);
				}
			}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// Declining the location prompt leaves discovery unstarted and shows the failure text.
		if (requestCode == REQUEST_LOCATION_OPEN) {
			mSearchInfo.setText(R.string.discovery_fail);
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == REQUEST_LOCATION_OPEN) {
			// Accepting opens the system location settings, and the result comes back to
			// onActivityResult under the same request code.
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_OPEN);
		}
	}

	@Override
	public void onCancelled(int requestCode) {
		if (requestCode == REQUEST_LOCATION_OPEN) {
			// Cancelling the location dialog has the same effect as declining it.
			mSearchInfo.setText(R.string.discovery_fail);
		}
	}

}//DeviceConnectActivity
