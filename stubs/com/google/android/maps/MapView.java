// Stand-in for the legacy Google Maps v1 add-on (com.google.android.maps, not served). Google's map host is not
// rebuilt: the view keeps the center, zoom and overlays the app sets and shows the center as text, no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    GeoPoint mCenter = new GeoPoint(0, 0);
    int mZoom = 1;
    private final MapController mController = new MapController(this);
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setTextSize(24);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(mCenter.getLatitudeE6() / 1E6 + ", " + mCenter.getLongitudeE6() / 1E6 + " z" + mZoom,
                10, getHeight() / 2f, mPaint);
    }
}
