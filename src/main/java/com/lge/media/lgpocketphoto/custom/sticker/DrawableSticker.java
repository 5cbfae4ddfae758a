/*
 * A sticker that draws its drawable at the drawable's intrinsic size, placed by the sticker matrix
 * and faded by the sticker alpha. It also carries a category index, a resource name and a QR flag
 * for its owners.
 */
package com.lge.media.lgpocketphoto.custom.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Picture sticker (a sticker of a category, a finished brush drawing or the QR code).
 */
public class DrawableSticker extends Sticker {
    Drawable mDrawable;
    int mCategoryIndex = 0;
    String mResName;
    boolean mIsQRCode = false;

    public DrawableSticker(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep this sticker's matrix off whatever is drawn afterwards on the
        // canvas.
        canvas.save();
        canvas.concat(mMatrix);
        // Bounds equal the intrinsic size, so the sticker's width and height and its hit area
        // match the drawable.
        mDrawable.setBounds(0, 0, getWidth(), getHeight());
        // Alpha is pushed to the drawable on every draw, so a setAlpha shows at the next redraw.
        mDrawable.setAlpha(mAlpha);
        mDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public DrawableSticker setAlpha(int alpha) {
        super.setAlpha(alpha);
        return this;
    }

    public void setCategoryIndex(int index) {
        mCategoryIndex = index;
    }

    public int getCategoryIndex() {
        return mCategoryIndex;
    }

    public void setResName(String name) {
        mResName = name;
    }

    public String getResName() {
        return mResName;
    }

    public void setIsQRCode(boolean isQRCode) {
        mIsQRCode = isQRCode;
    }

    public boolean isQRCode() {
        return mIsQRCode;
    }
}
