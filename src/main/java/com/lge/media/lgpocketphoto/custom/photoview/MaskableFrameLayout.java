package com.lge.media.lgpocketphoto.custom.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Collage cell: clips its photo to the cell less the edges set by refreshEdgeChange
 * (the white outline of the collage, in dp; 0 = photo up to the cell's border).
 */
public class MaskableFrameLayout extends FrameLayout {
    private static final String LOG_TAG = "MaskableFrameLayout";

    Rect mEdge = new Rect();

    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshEdgeChange(int left, int top, int right, int bottom) {
        Log.d(LOG_TAG, "refreshEdgeChange " + left + ", " + top + ", " + right + ", " + bottom);
        mEdge.set(dp(left), dp(top), dp(right), dp(bottom));
        invalidate();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(mEdge.left, mEdge.top, getWidth() - mEdge.right, getHeight() - mEdge.bottom);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
