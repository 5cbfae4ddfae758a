package com.lge.media.lgpocketphoto.custom.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A thing placed on the photo by the StickerView: its content is drawn in its own
 * width x height and put on the photo by a matrix (move, scale, rotate).
 * Each sticker carries the corner icons shown while it is selected.
 */
public abstract class Sticker {
    protected Matrix mMatrix = new Matrix();
    protected int mAlpha = 255;
    boolean mScaleEnabled = true;
    boolean mRotateEnabled = true;
    int mResId = 0;
    List<BitmapStickerIcon> mIcons = new ArrayList<>();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Drawable getDrawable();

    public Sticker setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        mIcons = new ArrayList<>(icons);
    }

    public List<BitmapStickerIcon> getIcons() {
        return mIcons;
    }

    public Sticker setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
        return this;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public Sticker setRotateEnabled(boolean enabled) {
        mRotateEnabled = enabled;
        return this;
    }

    public boolean isRotateEnabled() {
        return mRotateEnabled;
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }

    /** Corners in sticker space mapped onto the view: lt, rt, lb, rb as x,y pairs. */
    public float[] getMappedBoundPoints() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }

    public RectF getMappedBound() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    public PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) return false;

        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
