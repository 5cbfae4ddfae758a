/*
 * Shows a row of a "<" button, a holder for the current item's picture and a ">" button, and steps
 * an index through the range mStart..mEnd, going round at both ends. Each click moves mCurrent by
 * one and, only when the value really changes, calls the adapter's onUpdate and then onChanged.
 * The picker never draws the item itself: setView puts the picture into the holder, and the
 * adapter is expected to refresh it in onUpdate. setCurrent clamps to the range already set, so
 * setRange comes first.
 */
package com.lge.media.lgpocketphoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Picks one of a range of items shown as a picture (the D-Day backgrounds) with "<" and ">" buttons;
 * it goes round at both ends. The adapter draws the current item (onUpdate) and hears of a change
 * (onChanged).
 */
public class CustomPicker extends LinearLayout {
    public interface CustomAdapter {
        void onChanged(CustomPicker picker, int oldVal, int newVal);

        void onUpdate(CustomPicker picker, int curVal);
    }

    private int mStart = 0;
    private int mEnd = 0;
    private int mCurrent = 0;
    private CustomAdapter mAdapter = null;
    private final LinearLayout mHolder;

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mHolder = new LinearLayout(context);
        addView(stepButton(context, "<", -1));
        addView(mHolder);
        addView(stepButton(context, ">", 1));
    }

    private Button stepButton(Context context, String label, final int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setRange keeps mEnd at or above mStart, so there is at least one item; with a
                // single item every step lands on the same value and no callback is made.
                int count = mEnd - mStart + 1;
                int old = mCurrent;
                // The extra "+ count" undoes Java's negative remainder: with range 0..4 at 0, "<"
                // gives ((0 - 1) % 5 + 5) % 5 = 4, the last item, and ">" from 4 gives 5 % 5 = 0.
                mCurrent = mStart + ((mCurrent - mStart + step) % count + count) % count;
                if (mAdapter != null && mCurrent != old) {
                    mAdapter.onUpdate(CustomPicker.this, mCurrent);
                    mAdapter.onChanged(CustomPicker.this, old, mCurrent);
                }
            }
        });
        return button;
    }

    public void setRange(int start, int end) {
        mStart = start;
        // An end below the start shrinks the range to the one item at start.
        mEnd = Math.max(start, end);
    }

    public void setCurrent(int current) {
        // Only clamps; neither the adapter nor the picture hears of this change.
        mCurrent = Math.max(mStart, Math.min(mEnd, current));
    }

    /** The picture of the current item. */
    public void setView(ImageView view) {
        // The holder keeps exactly one picture, replaced on each call.
        mHolder.removeAllViews();
        mHolder.addView(view);
    }

    public void setAdapter(CustomAdapter adapter) {
        mAdapter = adapter;
    }
}
