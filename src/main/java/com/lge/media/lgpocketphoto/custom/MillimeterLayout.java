/*
 * FrameLayout whose size is capped at a physical width and height in millimetres, taken from XML
 * attributes with defaults of 50 by 70. The millimetres are converted to pixels once, at
 * inflation. onMeasure then replaces the parent's specs with AT_MOST caps of those pixel sizes.
 */
package com.lge.media.lgpocketphoto.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.lge.media.lgpocketphoto.R;

public class MillimeterLayout extends FrameLayout {
    private static final String LOG_TAG = "MillimeterLayout";
    private Context mContext;
    private int mMilliMeterTypeWidth = 0;
    private int mMilliMeterTypeHeight = 0;

    /**
     * Skips initialize, so both caps stay 0 and the layout measures at most 0x0.
     */
    public MillimeterLayout(Context context) {
        super(context);
        mContext = context;
    }

    public MillimeterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize(context, attrs);
    }

    public MillimeterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialize(context, attrs);
    }

    private int getMilliMeterToPixel(Context context, int milliMeter) {
        // applyDimension with COMPLEX_UNIT_MM uses mm * xdpi / 25.4 for both axes; 50 mm at xdpi
        // 320 gives 629.9, rounded to 630.
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, milliMeter, context.getResources().getDisplayMetrics());
        return Math.round(pixel);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MillimeterLayout);
        // Index 1 is read as width and index 0 as height, each as an integer number of
        // millimetres.
        int mm_width = typedArray.getInteger(1, 50);
        int mm_height = typedArray.getInteger(0, 70);
        Log.d(LOG_TAG, "mm_width: " + mm_width + ", mm_height: " + mm_height);

        mMilliMeterTypeWidth = getMilliMeterToPixel(context, mm_width);
        mMilliMeterTypeHeight = getMilliMeterToPixel(context, mm_height);
        Log.d(LOG_TAG, "mMilliMeterTypeWidth: " + mMilliMeterTypeWidth + ", mMilliMeterTypeHeight: " + mMilliMeterTypeHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored entirely, so the layout can exceed the space its parent
        // offers.
        int width = mMilliMeterTypeWidth;
        int height = mMilliMeterTypeHeight;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        );
    }

}
