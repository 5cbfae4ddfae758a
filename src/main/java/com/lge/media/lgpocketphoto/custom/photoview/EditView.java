/*
 * The photo's on-screen matrix is the base matrix followed by the supplementary one, combined in
 * applyMatrix into mDrawMatrix. The base is rebuilt when the drawable, the view size or the scale
 * type changes. The supplementary matrix changes only through gestures, rotation, scaleToLayout,
 * setDisplayMatrix and reset. Touches go to the pinch detector first and then to the gesture
 * detector, and a drag pans only while no pinch is in progress.
 */
package com.lge.media.lgpocketphoto.custom.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the editor shows a photo in (the single photo and each collage cell).
 * The photo is laid out by the scale type (base matrix); the user's pan, pinch zoom and the
 * rotations are kept apart in the supplementary matrix, so a new bitmap (a filter result)
 * can be shown with the same view state.
 */
public class EditView extends ImageView {
    private static final String LOG_TAG = "EditView";

    /**
     * Fits the drawable's intrinsic size into the content area. It uses CENTER_CROP when
     * mScaleType is CENTER_CROP and centre-fit for every other type.
     */
    Matrix mBaseMatrix = new Matrix();
    Matrix mSuppMatrix = new Matrix();
    /**
     * Product of base and supplementary matrices, rebuilt by applyMatrix. getDisplayRect maps
     * through it.
     */
    Matrix mDrawMatrix = new Matrix();
    /**
     * The scale type that is reported and used for the base. ImageView's own scale type stays
     * MATRIX.
     */
    ScaleType mScaleType = ScaleType.FIT_CENTER;

    GestureDetector mGestureDetector;
    ScaleGestureDetector mScaleDetector;

    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly so ImageView draws with the image matrix set in applyMatrix.
        super.setScaleType(ScaleType.MATRIX);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to deliver scroll and long-press
                // events.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // No pan while a pinch is running, so two fingers do not both scale and move.
                if (mScaleDetector.isInProgress()) return false;
                // The scroll distances are old minus new position, so they are negated.
                // postTranslate moves in view pixels whatever the zoom.
                mSuppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scaling about the focus point keeps the spot between the fingers fixed.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mGestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always claims the event so the rest of the gesture keeps arriving.
        return true;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Field initialisers run after super(), so mSuppMatrix is null when ImageView's
        // constructor calls this. MATRIX goes straight to ImageView and never replaces mScaleType.
        if (mSuppMatrix == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
            return;
        }
        mScaleType = scaleType;
        updateBaseMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /** Copies the user's zoom/pan/rotation into matrix and returns it. */
    public Matrix getSuppMatrix(Matrix matrix) {
        matrix.set(mSuppMatrix);
        return matrix;
    }

    /** Restores a zoom/pan/rotation taken with getSuppMatrix. */
    public boolean setDisplayMatrix(Matrix matrix) {
        if (matrix == null) return false;
        mSuppMatrix.set(matrix);
        applyMatrix();
        return true;
    }

    /** Drops zoom, pan and rotation: the photo is shown as its scale type lays it out. */
    public void reset() {
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    public void setImageRotationBy(float degrees) {
        // Rotates about the view's centre, padding not subtracted. The % 360 keeps the angle
        // within one turn.
        mSuppMatrix.postRotate(degrees % 360, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    /** Scales the (rotated) photo so that it fits the view, centred. */
    public void setImageScaleByLayoutFitCenter() {
        scaleToLayout(false);
    }

    /** Scales the (rotated) photo so that it fills the view, centred. */
    public void setImageScaleByLayoutCenterCrop() {
        scaleToLayout(true);
    }

    /**
     * Scales the displayed rectangle about its own centre to the content size, then moves its
     * centre to the content centre. For content 400x300 and a 200x200 rect, sw is 2 and sh is 1.5.
     * Fit picks 1.5 to give 300x300, and crop picks 2 to give 400x400.
     */
    private void scaleToLayout(boolean crop) {
        RectF rect = getDisplayRect();
        // No drawable, or an empty or negative rect (a drawable with no intrinsic size gives -1),
        // leaves the matrix unchanged.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) return;

        float sw = getViewWidth() / rect.width();
        float sh = getViewHeight() / rect.height();
        float scale = crop ? Math.max(sw, sh) : Math.min(sw, sh);
        mSuppMatrix.postScale(scale, scale, rect.centerX(), rect.centerY());
        applyMatrix();

        // Read again, because applyMatrix rebuilt mDrawMatrix after the scale.
        rect = getDisplayRect();
        mSuppMatrix.postTranslate(getPaddingLeft() + getViewWidth() / 2f - rect.centerX(),
                getPaddingTop() + getViewHeight() / 2f - rect.centerY());
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;

        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    private int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void updateBaseMatrix() {
        // Guards calls made during ImageView's constructor, before the fields exist.
        if (mSuppMatrix == null) return;

        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // If any size is zero or unknown the base stays identity. applyMatrix still runs so the
        // supplementary matrix is shown.
        if (d != null && getViewWidth() > 0 && getViewHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float vw = getViewWidth();
            float vh = getViewHeight();
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();

            if (mScaleType == ScaleType.CENTER_CROP) {
                float scale = Math.max(vw / dw, vh / dh);
                mBaseMatrix.postScale(scale, scale);
                // For view 400x300 and drawable 800x400, scale is max(0.5, 0.75) = 0.75, giving
                // 600x300. The shift is (-100, 0), so the sides are cropped evenly.
                mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
            } else {
                mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
            }
            Log.d(LOG_TAG, "updateBaseMatrix view " + vw + "x" + vh + ", drawable " + dw + "x" + dh);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // Base first, then supplementary, so pans and zooms act in view coordinates on the
        // laid-out photo.
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
