/*
 * A TextView that wraps and draws its own text. _setText splits the text at newlines and wraps
 * each piece to the width minus padding with Paint.breakText. It stores the lines in mStr and the
 * resulting size in mWidth and mHeight. onMeasure, onTextChanged and onSizeChanged each rerun it
 * and use that size, and onDraw paints the stored lines. maxLength and maxLines read from the
 * layout attributes cut the text and the line count.
 */
package com.lge.media.lgpocketphoto.edit.detailView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextButton extends TextView {
    private Paint mPaint;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Read from the android:maxLength and android:maxLines layout attributes, only by the
     * attribute constructor. A value of 0 means no limit.
     */
    private int mMaxLength = 0;
    private int mMaxLines = 0;
    private int mFixHeight = 0;

    /**
     * Largest sizes seen in onMeasure. onTextChanged wraps against these because it gets no size
     * of its own.
     */
    private int mParentWidth = 0;
    private int mParentHeight = 0;
    private List<String> mStr = null;

    public TextButton(Context context) {
        super(context);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMaxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 0);
        mMaxLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", 0);
    }

    /**
     * For null or empty text it returns early and keeps width and height as the size, leaving the
     * previous lines in mStr.
     */
    private void _setText(String str, int width, int height) {
        mWidth = width;
        mHeight = height;

        if (str == null)
            return;

        int len = str.length();
        if (len == 0)
            return;

        mPaint = getPaint();
        mPaint.setColor(getTextColors().getDefaultColor());
        mPaint.setTextSize(getTextSize());

        // The cut counts characters, so a limit of 5 keeps "abcde" from "abcdefg".
        if(mMaxLength > 0 && len > mMaxLength){
            str = str.substring(0, mMaxLength);
        }

        mWidth = mHeight = 0;
        Paint.FontMetrics fm = mPaint.getFontMetrics(); // 기본 폰트 크기를 구한다.
        float txtH = (fm.descent - fm.ascent);
        // The width starts at the text size, so the result is never narrower than one text-size
        // unit before the margin is added.
        mWidth = (int) mPaint.getTextSize();
        Rect rect = new Rect();
        String subT, tmpT;
        int end, subEnd;
        int nLine = 0;
        int maxW = width - getPaddingLeft() - getPaddingRight();

        if(mStr == null)
            mStr = new ArrayList<String>();
        else
            mStr.clear();
        // Each pass handles text up to the next newline. When no newline is left, indexOf returns
        // -1 and the loop ends with the rest of the text in str.
        do {
            end = str.indexOf('\n');
            if (end > 0) {
                subT = str.substring(0, end);
                do {
                    // Each call takes as many characters as fit in maxW. If not even one fits, it
                    // returns 0 and the rest of that piece is dropped.
                    subEnd = mPaint.breakText(subT, true, maxW, null);
                    if (subEnd > 0) {
                        mStr.add(subT.substring(0, subEnd));
                        mPaint.getTextBounds(subT, 0, subEnd, rect);
                        if(mWidth < rect.width())
                            mWidth = rect.width();
                        mHeight += txtH;
                        nLine += 1;
                        subT = subT.substring(subEnd);
                        subT.trim();

                        if(mMaxLines > 0 && nLine == mMaxLines)
                            break;
                    }
                } while (subEnd > 0);

                // Once the line limit is reached, the remaining text is not processed, and the
                // tail step below is skipped as well.
                if(mMaxLines > 0 && nLine == mMaxLines)
                    break;
                str = str.substring(end + 1);
                if(mMaxLines > 0 && nLine == mMaxLines)
                    break;
            } else if (end == 0) {
                str = str.substring(end + 1);
                mStr.add("");

                mHeight += txtH;
                nLine += 1;
                end = 1;
            }
        } while (end > 0);

        // Wraps the text after the last newline while lines remain. For example, "ab\ncd" in a
        // wide view gives the lines "ab" and "cd" and a height of 2 * txtH + 10.
        if(mMaxLines == 0 || nLine < mMaxLines) {
            subT = str;
            do {
                subEnd = mPaint.breakText(subT, true, maxW, null);
                if (subEnd > 0) {
                    tmpT = subT.substring(0, subEnd);
                    tmpT.trim();
                    mStr.add(subT.substring(0, subEnd));
                    mPaint.getTextBounds(subT, 0, subEnd, rect);
                    if(mWidth < rect.width())
                        mWidth = rect.width();
                    mHeight += txtH;
                    nLine += 1;
                    subT = subT.substring(subEnd);
                    if(mMaxLines > 0 && nLine == mMaxLines)
                        break;
                }
            } while (subEnd > 0);
        }
        // Fixed margins are added last: 10 px to the height and 20 px to the width.
        mHeight += 10;
        mWidth += 20;
    }

    @Override
    protected void onDraw(Canvas canvas){
        if (mStr == null || mStr.size() == 0)
            return;

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = mPaint.getFontMetrics(); // 기본 폰트 크기를 구한다.
        float txtH = fm.descent - fm.ascent;
        // Each line starts at x 0, so horizontal gravity and left padding do not move the text.
        float txtL = 0;
        float txtY = 0;

        int height = getHeight();

        if(Gravity.isVertical(getGravity())){
            // Centres the block of lines vertically when any vertical gravity is set. If the block
            // is taller than the view, it is pinned to the top.
            txtY = (height - mStr.size()*txtH)/2;
            if(txtY < 0)
                txtY = 0;
        }

        // The first baseline sits one ascent below the top offset, and each later line is txtH
        // lower.
        float ypos = -fm.ascent + txtY;
        for (String text : mStr) {
            canvas.drawText(text, txtL, ypos, mPaint);
            ypos += txtH;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        if(mParentWidth < parentWidth)
            mParentWidth = parentWidth;
        if(mParentHeight < parentHeight)
            mParentHeight = parentHeight;

        // The measured size is replaced by the wrapped text size, whatever the measure spec modes
        // allow.
        _setText(getText().toString(), parentWidth, parentHeight);
        parentHeight = mHeight;
        parentWidth = mWidth;

        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        _setText(text.toString(), mParentWidth, mParentHeight);
        setWidth(mWidth);
        setHeight(mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rewraps only when the width changes, since the line breaks depend only on the width.
        if(w != oldw)
            _setText(getText().toString(), w, h);
    }

    /**
     * Returns the live list that _setText refills, not a copy.
     */
    public List<String> getTextList(){
        return mStr;
    }

    public int getWidth2(){
        return mWidth;
    }

    public int getHeight2(){
        return mHeight;
    }
}
