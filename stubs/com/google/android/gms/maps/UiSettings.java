// Stand-in for Google Maps v2 (needs Google Play services, which these machines lack): map UI switches.
package com.google.android.gms.maps;

/**
 * The switches are only stored; in Google Maps they change the map's controls.
 */
public class UiSettings {
    private boolean mMapToolbarEnabled = true;
    private boolean mRotateGesturesEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }
}
