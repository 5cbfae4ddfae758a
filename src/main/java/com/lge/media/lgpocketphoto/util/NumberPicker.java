/*
 * Shows a row of a "-" button, the number as text and a "+" button. A click calls change with
 * mCurrent one lower or higher; change clamps the value through setCurrent and tells the listener
 * only when the value actually moved. Unlike CustomPicker, the value stops at the bounds instead
 * of going round. Setting the value or the range from code updates the text but never calls the
 * listener.
 */
package com.lge.media.lgpocketphoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between a lower and an upper bound, stepped with "-" and "+" buttons.
 */
public class NumberPicker extends LinearLayout {
    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private int mStart = 0;
    private int mEnd = 0;
    private int mCurrent = 0;
    private OnChangedListener mListener = null;
    final TextView mText;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new TextView(context);
        addView(stepButton(context, "-", -1));
        addView(mText);
        addView(stepButton(context, "+", 1));
    }

    private Button stepButton(Context context, String label, final int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At a bound the step is clamped away: with range 1..10 at 10, "+" leaves 10 and
                // no callback is made.
                change(mCurrent + step);
            }
        });
        return button;
    }

    private void change(int value) {
        int old = mCurrent;
        // setCurrent also rewrites the text, so the display follows the clamped value.
        setCurrent(value);
        if (mCurrent != old && mListener != null) {
            mListener.onChanged(this, old, mCurrent);
        }
    }

    public void setRange(int start, int end) {
        mStart = start;
        // The end is not forced above the start; with range 5..3 the clamp always yields 5.
        mEnd = end;
        // Pulls the current value into the new range and refreshes the text.
        setCurrent(mCurrent);
    }

    public void setCurrent(int current) {
        mCurrent = Math.max(mStart, Math.min(mEnd, current));
        mText.setText(String.valueOf(mCurrent));
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }
}
