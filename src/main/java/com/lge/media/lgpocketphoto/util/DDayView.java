package com.lge.media.lgpocketphoto.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A D-Day badge: its background picture with the day count written over it ("D-Day", "D+12", "D-3").
 */
public class DDayView extends ImageView {
    private long mDays = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    /** @param days days from the D-Day to the photo's day; negative while the D-Day is still ahead */
    public void setDDay(long days) {
        mDays = days;
        invalidate();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public String getDDayText() {
        if (mDays == 0) {
            return "D-Day";
        }
        return mDays > 0 ? "D+" + mDays : "D" + mDays;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(getDDayText(), getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
