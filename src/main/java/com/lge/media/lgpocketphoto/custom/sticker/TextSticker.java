package com.lge.media.lgpocketphoto.custom.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

/**
 * Text sticker: the text (or, while it has none, its hint) laid out inside the sticker's
 * drawable, with the largest text size between the min and max sizes that fits it.
 * Keeps the colour index, the typeface style and the alignment chosen in the text menu.
 */
public class TextSticker extends Sticker {
    private static final String LOG_TAG = "TextSticker";

    Context mContext;
    Drawable mDrawable;
    TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    StaticLayout mLayout;
    Layout.Alignment mAlign = Layout.Alignment.ALIGN_CENTER;
    String mText;
    String mHint;
    float mMaxTextSize;
    float mMinTextSize;
    int mTextStyle = Typeface.NORMAL;
    int mColorIndex = 0;
    boolean mLetterMsg = false;
    int mPadding;

    public TextSticker(Context context, Drawable drawable) {
        mContext = context;
        mDrawable = drawable;
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, context.getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, context.getResources().getDisplayMetrics());
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        mTextPaint.setTextSize(mMaxTextSize);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        mDrawable.setBounds(0, 0, getWidth(), getHeight());
        mDrawable.draw(canvas);
        if (mLayout != null) {
            mTextPaint.setAlpha(mAlpha);
            canvas.translate(mPadding, (getHeight() - mLayout.getHeight()) / 2f);
            mLayout.draw(canvas);
        }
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

    public TextSticker setDrawable(Drawable drawable) {
        mDrawable = drawable;
        return this;
    }

    @Override
    public TextSticker setAlpha(int alpha) {
        super.setAlpha(alpha);
        return this;
    }

    public TextSticker setText(String text) {
        mText = text;
        return this;
    }

    public String getText() {
        return mText;
    }

    public TextSticker setHint(String hint) {
        mHint = hint;
        return this;
    }

    public String getHint() {
        return mHint;
    }

    public TextSticker setLetterMsg(boolean letterMsg) {
        mLetterMsg = letterMsg;
        return this;
    }

    public boolean isLetterMsg() {
        return mLetterMsg;
    }

    public TextSticker setMaxTextSize(float size) {
        mMaxTextSize = size;
        return this;
    }

    public TextSticker setMinTextSize(float size) {
        mMinTextSize = size;
        return this;
    }

    public TextSticker setTextColor(int color) {
        mTextPaint.setColor(color);
        return this;
    }

    public void setColorIndex(int index) {
        mColorIndex = index;
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    /** The bold and italic buttons each switch their own part of the style on and off. */
    public void setTextStyle(int style) {
        mTextStyle ^= style;
    }

    public int getTextStyle() {
        return mTextStyle;
    }

    public TextSticker setTextAlign(Layout.Alignment align) {
        mAlign = align;
        return this;
    }

    public Layout.Alignment getTextAlign() {
        return mAlign;
    }

    public void resetTextStyle() {
        mTextStyle = Typeface.NORMAL;
        mAlign = Layout.Alignment.ALIGN_CENTER;
        mColorIndex = 0;
        mAlpha = 255;
    }

    /** Lays the text out again with the largest size that fits the drawable. */
    public TextSticker resizeText() {
        int width = getWidth() - mPadding * 2;
        int height = getHeight() - mPadding * 2;
        String text = (mText != null) ? mText : ((mHint != null) ? mHint : "");
        if (width <= 0 || height <= 0) return this;

        mTextPaint.setTypeface(Typeface.defaultFromStyle(mTextStyle));
        float size = mMaxTextSize;
        mLayout = makeLayout(text, width, size);
        while (mLayout.getHeight() > height && size > mMinTextSize) {
            size = Math.max(mMinTextSize, size - 1);
            mLayout = makeLayout(text, width, size);
        }
        Log.d(LOG_TAG, "resizeText size: " + size + ", lines: " + mLayout.getLineCount());
        return this;
    }

    private StaticLayout makeLayout(String text, int width, float size) {
        mTextPaint.setTextSize(size);
        return StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, width)
                .setAlignment(mAlign).setIncludePad(false).build();
    }
}
