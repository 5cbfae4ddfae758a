/*
 * Lets the user pick a place on a Google map and returns it to the caller. When the launching
 * intent carries nonzero latitude and longitude, onCreate centers on that point, drops a marker
 * and reverse-geocodes its address into the search box. Otherwise getCurrentLoc centers on the
 * device's last known position and keeps listening for location updates. setMapLoc
 * forward-geocodes the search text, moves the single marker and updates the stored coordinates and
 * address, which Complete returns as extras. The static getMapLocation reverse-geocodes
 * coordinates for callers that only need the address text.
 */
package com.lge.media.lgpocketphoto.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AlertWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QRsettingMapview extends MapActivity {

	private MapView mMapView;
	private MapController mCtrl;
	private Button mSearchBtn;
	private Button mCompleteBtn;
	private EditText mSearchTxt;
	private double mLatitude;
	private double mLongitude;
	private String mId;
	/**
	 * Null until a geocoding step assigns it; Complete uses null to choose RESULT_CANCELED. A
	 * reverse lookup in onCreate or getCurrentLoc that finds no match leaves an empty string,
	 * which still returns RESULT_OK.
	 */
	private String mAddrStr = null;
	private String strAddress;
	NFCManager nfcManager;
	/**
	 * Set only by getCurrentLoc, so onPause and onResume stop and restart location updates only in
	 * new-marker mode.
	 */
	private LocationManager mLocManager;
	private LocationListener mLocListener;

	/**
	 * Back sets RESULT_CANCELED and finishes before the event is passed on; every key event is
	 * reported as consumed.
	 */
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {

		int keyCode = event.getKeyCode();
		Intent i = new Intent();
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED, i);
			finish();
			break;
		case android.view.KeyEvent.KEYCODE_MENU:
			break;

		default:
			break;
		}

		super.dispatchKeyEvent(event);

		return true;

	}

	protected boolean isRouteDisplayed() {
		// Return whether or not a route is currently being displayed
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_setting_mapview);
		nfcManager = new NFCManager(this);
		mSearchBtn = (Button) findViewById(R.id.map_search);
		mCompleteBtn = (Button) findViewById(R.id.idComplete);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				if (mAddrStr != null) {
					i.putExtra("address", mAddrStr);
					i.putExtra("longitude", mLongitude);
					i.putExtra("latitude", mLatitude);
					setResult(RESULT_OK, i);
				} else
					setResult(RESULT_CANCELED, i);
				finish();
			}
		});

		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setMapLoc();
			}
		});

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only warns when no network is connected; the alert's listener does nothing, so the
		// screen stays open.
		if ((info == null || !info.isAvailable() || !info.isConnected()))
			AlertWorker.showAlertOK(this,
					R.string.activiti_mapview_network_disabled,
					new AlertWorker.OnAlertListener() {
						public void onClick(Object tag) {
						}
					});

		mSearchTxt = (EditText) findViewById(R.id.search);
		mMapView = (MapView) this.findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setSatellite(false);
		mMapView.invalidate();

		// Both default to 0.0 when absent; the check below takes the existing-marker path only if
		// neither value is exactly 0.0.
		mLatitude = getIntent().getDoubleExtra("latitude", 0.0);
		mLongitude = getIntent().getDoubleExtra("longitude", 0.0);
		mId = getIntent().getStringExtra("img_id");

		mCtrl = mMapView.getController();

		if (mLatitude != 0.0 && mLongitude != 0.0) // for modifying marker
		{
			// GeoPoint takes integer microdegrees: 37.5665 becomes 37566500, and the cast
			// truncates toward zero, dropping digits past the sixth decimal.
			GeoPoint p = new GeoPoint((int) (mLatitude * 1E6),
					(int) (mLongitude * 1E6));
			mCtrl.animateTo(p);
			mCtrl.setZoom(16);

			List<Overlay> listOfOverlays = mMapView.getOverlays();
			// Clearing first keeps at most one marker overlay on the map.
			listOfOverlays.clear();

			Drawable drawable = this.getResources().getDrawable(
					R.drawable.map_marker);
			CustomItemizedOverlay imgOverlay = new CustomItemizedOverlay(
					drawable);
			imgOverlay.mPopulate();
			listOfOverlays.add(imgOverlay);

			// The marker's title is the img_id extra, which may be null.
			imgOverlay.addOverlay(new OverlayItem(p, mId, null));

			Geocoder geoCoder = new Geocoder(getBaseContext(),
					Locale.getDefault());
			List<Address> addresses;
			try {
				// Converts microdegrees back to degrees and asks for one result; the first match's
				// address lines are joined with no separator, so lines "A" and "B" give "AB".
				addresses = geoCoder.getFromLocation(p.getLatitudeE6() / 1E6,
						p.getLongitudeE6() / 1E6, 1);

				mAddrStr = "";
				if (addresses.size() > 0) {
					for (int i = 0; i < addresses.get(0)
							.getMaxAddressLineIndex() + 1; i++) {
						mAddrStr += addresses.get(0).getAddressLine(i);
					}
					strAddress = addresses.get(0).getFeatureName();
				}
				mSearchTxt.setText(mAddrStr);
				mSearchTxt.setSelection(Math.min(1, mAddrStr.length()));
				mSearchTxt.setSelection(0);

			} catch (IOException e) {
				// An IOException here is thrown before mAddrStr is assigned, so it stays null and
				// Complete cancels.
				e.printStackTrace();
			}

		}

		else { // for adding new marker
			getCurrentLoc();
			mSearchBtn.setEnabled(true);
		}

	}

	/**
	 * Asks for up to five matches but uses only the first; with no match or an IOException, the
	 * map, marker and stored values stay unchanged.
	 */
	public void setMapLoc() {

		EditText search = (EditText) findViewById(R.id.search);

		String loc = search.getText().toString();
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses;
		try {

			addresses = geocoder.getFromLocationName(loc, 5);
			if (addresses.size() > 0) {
				GeoPoint p = new GeoPoint(
						(int) (addresses.get(0).getLatitude() * 1E6),
						(int) (addresses.get(0).getLongitude() * 1E6));

				mCtrl.animateTo(p);
				mCtrl.setZoom(16);

				List<Overlay> listOfOverlays = mMapView.getOverlays();
				listOfOverlays.clear();

				Drawable drawable = this.getResources().getDrawable(
						R.drawable.map_marker);
				CustomItemizedOverlay imgOverlay = new CustomItemizedOverlay(
						drawable);
				imgOverlay.mPopulate();
				listOfOverlays.add(imgOverlay);

				OverlayItem overlayItem = new OverlayItem(p, mId, null);

				imgOverlay.addOverlay(overlayItem);

				mAddrStr = "";
				for (int i = 0; i < addresses.get(0).getMaxAddressLineIndex() + 1; i++) {

					mAddrStr += addresses.get(0).getAddressLine(i);
				}
				strAddress = addresses.get(0).getFeatureName();

				mSearchTxt.setText(mAddrStr);
				mSearchTxt.setSelection(Math.min(1, mAddrStr.length()));
				mSearchTxt.setSelection(0);

				// Stores the geocoder's full-precision degrees rather than the truncated
				// microdegree values, and these are what Complete returns.
				mLatitude = addresses.get(0).getLatitude();
				mLongitude = addresses.get(0).getLongitude();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the joined address lines, or an empty string when there is no match or the lookup
	 * throws IOException; the GeoPoint round trip truncates the coordinates to six decimals first.
	 */
	public static String getMapLocation(Context ctx, double latitude,
			double longitude) {
		String mAddrStr = "";
		GeoPoint p = new GeoPoint((int) (latitude * 1000000),
				(int) (longitude * 1000000));
		Geocoder geoCoder = new Geocoder(ctx, Locale.getDefault());

		List<Address> addresses;
		try {
			addresses = geoCoder.getFromLocation(p.getLatitudeE6() / 1E6,
					p.getLongitudeE6() / 1E6, 1);

			if (addresses.size() > 0) {
				for (int i = 0; i < addresses.get(0).getMaxAddressLineIndex()
						+ 1; i++) {
					mAddrStr += addresses.get(0).getAddressLine(i);
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return mAddrStr;

	}

	/**
	 * Holds the marker items in a list that ItemizedOverlay reads back through size() and
	 * createItem().
	 */
	private class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public CustomItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom anchors the drawable's bottom center on the point, so the marker's
			// tip marks the location.
			super(boundCenterBottom(defaultMarker));
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate must follow each change to mOverlays so the overlay re-reads its items.
			this.populate();
		}

		/**
		 * Lets callers populate while the list is still empty, before any item is added.
		 */
		public void mPopulate() {
			this.populate();
		}

	}

	private void getCurrentLoc() {
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		LocationListener locListener = new LocationListener() {

			public void onStatusChanged(String provider, int status,
					android.os.Bundle extras) {

			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onLocationChanged(Location location) {
				double lat = location.getLatitude() * 1e6;
				double lng = location.getLongitude() * 1e6;

				// Recenters only while no coordinates are stored; once a last-known fix or a
				// search sets mLatitude and mLongitude, later fixes no longer move the map.
				if (mLatitude == 0.0 && mLongitude == 0.0) {
					GeoPoint p = new GeoPoint((int) lat, (int) lng);
					mCtrl.setZoom(16);
					mCtrl.animateTo(p);
				}

			}
		};
		mLocManager = locManager;
		mLocListener = locListener;
		// GPS updates are requested only when that provider is enabled, and network updates
		// always, with at least 1000 ms and 10 m between them.
		if (locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
			locManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 1000, 10,
					locListener);
		locManager.requestLocationUpdates(
				android.location.LocationManager.NETWORK_PROVIDER, 1000, 10,
				locListener);

		// Prefers the last GPS fix and falls back to the network fix; if both are null, the map
		// keeps its default view until the listener receives a fix.
		Location loc = locManager
				.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
		if (loc == null)
			loc = locManager
					.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
		if (loc != null) {
			double lat = loc.getLatitude() * 1e6;
			double lng = loc.getLongitude() * 1e6;
			GeoPoint p = new GeoPoint((int) lat, (int) lng);
			mCtrl.setZoom(16);
			mCtrl.animateTo(p);

			Geocoder geoCoder = new Geocoder(getBaseContext(),
					Locale.getDefault());
			List<Address> addresses;
			try {
				addresses = geoCoder.getFromLocation(p.getLatitudeE6() / 1E6,
						p.getLongitudeE6() / 1E6, 1);

				mAddrStr = "";
				if (addresses.size() > 0) {
					for (int i = 0; i < addresses.get(0)
							.getMaxAddressLineIndex() + 1; i++) {
						mAddrStr += addresses.get(0).getAddressLine(i);
					}
					strAddress = addresses.get(0).getFeatureName();

					// Stored only when the reverse lookup finds a match, so without one the
					// listener keeps recentering on new fixes.
					mLatitude = addresses.get(0).getLatitude();
					mLongitude = addresses.get(0).getLongitude();
				}
				mSearchTxt.setText(mAddrStr);
				mSearchTxt.setSelection(Math.min(1, mAddrStr.length()));
				mSearchTxt.setSelection(0);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		nfcManager.disable();
		// Checking the listener avoids calling removeUpdates on a null manager in existing-marker
		// mode.
		if (mLocListener != null)
			mLocManager.removeUpdates(mLocListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		nfcManager.enable();
		if (mLocListener != null) {
			if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				mLocManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 10, mLocListener);
			mLocManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 10, mLocListener);
		}
	}
}
