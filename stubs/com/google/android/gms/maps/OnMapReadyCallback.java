// Stand-in for Google Maps v2 (needs Google Play services, which these machines lack): map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
