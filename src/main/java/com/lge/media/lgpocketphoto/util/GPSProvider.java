/*
 * Tracks the device's most recent location through a given LocationManager. The constructor builds
 * a listener that stores the first fix it receives and then unregisters itself, and then calls
 * updatelocation. updatelocation tries the GPS, passive and network providers in that order. It
 * registers the listener with each enabled provider it reaches and stops at the first one that
 * already has a cached last-known fix. getLastKnownLocation only returns the stored field, which
 * stays null until a cached fix or a listener callback sets it.
 */
package com.lge.media.lgpocketphoto.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class GPSProvider {
	
	LocationManager mlocManager;
	LocationListener mlocListener;
	/**
	 * Written by updatelocation, GetLastLocation and the listener callback; read by
	 * getLastKnownLocation.
	 */
	Location location;

	/**
	 * Constructor of GPSProvider class.
	 * 
	 * @param locManager
	 * 					instance of location maanger
	 */
	public GPSProvider(LocationManager locManager) {
		mlocManager = locManager;
		mlocListener = new LocationListener() {
			public void onLocationChanged(Location new_loc) {
				location = new_loc;
				Log.d("=========", "GPS=" + new_loc.getLatitude() + "," + new_loc.getLongitude());
				// removeUpdates with this listener cancels its registration with every provider,
				// so only the first delivered fix is stored by the callback.
				mlocManager.removeUpdates(this);
			}

			public void onProviderDisabled(String provider) {}

			public void onProviderEnabled(String provider) {}

			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
		// Must run after mlocListener is assigned, because each requestLocationUpdates call
		// registers that listener.
		updatelocation();
	}

	/**
	 * Update location data.
	 */
	public void updatelocation() {
		if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// A minimum time of 0 and a minimum distance of 0 ask for updates as often as the
			// provider delivers them.
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
			Location loc = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// With no cached GPS fix the method goes on to the next provider while the GPS
			// registration stays active, so the listener can be registered with several providers
			// at once.
			if (loc != null) {
				location = loc;
				return;
			}
		}

		if (mlocManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
			mlocManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mlocListener);
			Location loc = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (loc != null) {
				location = loc;
				return;
			}
		}

		if (mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
			Location loc = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				location = loc;
				return;
			}
		}
	}
	
	/**
	 * Repeats the provider chain of updatelocation so that it can run on a Timer thread.
	 */
	class GetLastLocation extends TimerTask {
		public void run() {
			if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
				Location loc = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc != null) {
					location = loc;
					return;
				}
			}

			if (mlocManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
				mlocManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mlocListener);
				Location loc = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (loc != null) {
					location = loc;
					return;
				}
			}

			if (mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
				Location loc = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc != null) {
					location = loc;
					return;
				}
			}
			return;
		}
	}
	
	Timer mTimer;

	/**
	 * Get last known location
	 * 
	 * @return last known location
	 */
	public Location getLastKnownLocation() {
		return location;
	}
}
