/*
 * Pinch-zooms the selected page of a one-fling gallery by setting that child view's scale between
 * 1x and 4x. Every touch first goes to the scale detector, and only single-finger touches outside
 * a pinch reach the parent gallery. One mScale serves all pages, and initImageView resets it to 1.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Full-size photo gallery: one page per fling, and the shown photo can be zoomed with two
 * fingers. initImageView() shows a newly loaded photo unzoomed.
 */
public class OneFlingZoomGallery extends OneFlingGallery {
    private static final String LOG_TAG = "OneFlingZoomGallery";
    private static final float MAX_SCALE = 4.0f;

    private float mScale = 1.0f;
    private final ScaleGestureDetector mScaleDetector;

    public OneFlingZoomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor compounds on the previous scale and is then clamped: 3.0 times 1.5
                // gives 4.5, which is kept at 4.0, and 1.0 times 0.8 stays at 1.0.
                mScale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                applyScale();
                return true;
            }
        });
    }

    public void initImageView() {
        Log.d(LOG_TAG, "initImageView");
        mScale = 1.0f;
        applyScale();
    }

    private void applyScale() {
        View view = getSelectedView();
        if (view != null) {
            view.setScaleX(mScale);
            view.setScaleY(mScale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Pinch events are consumed here so the gallery does not scroll or fling while two fingers
        // zoom. The detector is still fed every event first, so it can see each pinch begin and
        // end.
        if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
