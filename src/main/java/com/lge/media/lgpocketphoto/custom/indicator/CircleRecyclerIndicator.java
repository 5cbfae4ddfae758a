/*
 * Draws a row of dots, one for each adapter item of the attached RecyclerView. The dot at
 * mCurrentItem is white and the others are grey. A scroll listener moves the current dot once
 * scrolling settles, taking the first visible position from a LinearLayoutManager. setRecyclerView
 * moves that listener from the old list to the new one, so only one list is followed.
 */
package com.lge.media.lgpocketphoto.custom.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Page dots under a horizontally paging RecyclerView (sticker and brush sample pages):
 * one dot per adapter item, the current page drawn opaque.
 */
public class CircleRecyclerIndicator extends View {
    private static final String LOG_TAG = "CircleRecyclerIndicator";

    RecyclerView mRecyclerView;
    int mCurrentItem = 0;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 3dp converted to pixels. The distance between dot centres is four radii.
     */
    float mRadius;

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Acts only when the list becomes idle, so the dot changes once per settled page and
            // not during a drag.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is visible,
                // and that result is ignored.
                if (pos >= 0) setCurrentItem(pos);
            }
        }
    };

    public CircleRecyclerIndicator(Context context) {
        this(context, null);
    }

    public CircleRecyclerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mScrollListener);
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    private int getCount() {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) return 0;
        return mRecyclerView.getAdapter().getItemCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getCount();
        // With no adapter, or a single item, nothing is drawn.
        if (count <= 1) return;

        float gap = mRadius * 4;
        // Centres the row. For width 300 and radius 3, gap is 12. With 5 dots the span is 48, so x
        // = 126 and the dots sit at 126, 138, …, 174.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentItem ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + gap * i, y, mRadius, mPaint);
        }
    }
}
