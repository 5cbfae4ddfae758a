// Stand-in for Google Maps v2 (needs Google Play services, which these machines lack): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }
}
