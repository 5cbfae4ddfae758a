// Stand-in for the legacy Google Maps v1 add-on (com.google.android.maps, not served): moves its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mMapView.mCenter = point;
        mMapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mMapView.mZoom = Math.max(1, Math.min(21, zoomLevel));
        mMapView.invalidate();
        return mMapView.mZoom;
    }
}
