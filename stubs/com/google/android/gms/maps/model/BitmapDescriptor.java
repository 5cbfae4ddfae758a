// Stand-in for Google Maps v2 (needs Google Play services, which these machines lack): a marker picture.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
