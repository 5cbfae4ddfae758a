/*
 * A corner icon is a DrawableSticker whose drawable is drawn as a square centred on (mX, mY), a
 * point set by the owning view. The hit test uses a square of the same size. Touch callbacks are
 * forwarded to mIconEvent when one is set, and are ignored otherwise.
 */
package com.lge.media.lgpocketphoto.custom.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * Corner icon of the selected sticker: drawn centred on the corner given by its gravity,
 * touches on it go to its icon event.
 */
public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    int mGravity;
    /**
     * 0 means the caller's default size is used.
     */
    int mSize = 0;
    float mX;
    float mY;
    StickerIconEvent mIconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        mGravity = gravity;
    }

    /** width: the icon's size in pixels (the QR icons follow the code's size). */
    public BitmapStickerIcon(Drawable drawable, int gravity, int width) {
        this(drawable, gravity);
        mSize = width;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        mIconEvent = iconEvent;
    }

    public int getGravity() {
        return mGravity;
    }

    int getSize(int defaultSize) {
        return mSize > 0 ? mSize : defaultSize;
    }

    void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    boolean isHit(float x, float y, int defaultSize) {
        float half = getSize(defaultSize) / 2f;
        // Square hit area: an icon of size 40 at (100, 100) is hit for x and y from 80 to 120
        // inclusive.
        return Math.abs(x - mX) <= half && Math.abs(y - mY) <= half;
    }

    void draw(Canvas canvas, int defaultSize) {
        // Integer half: size 41 draws a 40-pixel square, while isHit allows 20.5 on each side.
        int half = getSize(defaultSize) / 2;
        Drawable drawable = getDrawable();
        // The bounds are set on every draw from the current position. The sticker matrix and alpha
        // are not applied here.
        drawable.setBounds((int) mX - half, (int) mY - half, (int) mX + half, (int) mY + half);
        drawable.draw(canvas);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (mIconEvent != null) mIconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (mIconEvent != null) mIconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (mIconEvent != null) mIconEvent.onActionUp(stickerView, event);
    }
}
