/*
 * Detects the soft keyboard from height changes. The view's height at its first pre-draw is stored
 * as a baseline. Each later size change is compared with that baseline, and the result goes to an
 * optional callback: a shorter view means shown, and equal or taller means hidden.
 */
package com.lge.media.lgpocketphoto.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class SoftKeyboardCheckScrollView extends ScrollView {
    private static String LOG_TAG = "CheckScrollView";

    public interface onSoftKeyboardStateChangeCallBack {
        void onChange(boolean isShow);
    }

    /**
     * Baseline height; 0 means it has not yet been captured.
     */
    private int mDefaultH = 0;
    onSoftKeyboardStateChangeCallBack mStateChangeCallBack;

    public SoftKeyboardCheckScrollView(Context context) {
        super(context);
        initialize();
    }

    public SoftKeyboardCheckScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SoftKeyboardCheckScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setOnSoftKeyboardStateChangeCallBack(onSoftKeyboardStateChangeCallBack callBack) {
        mStateChangeCallBack = callBack;
    }

    private void initialize() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first means the baseline is captured only once, at the
                // first pre-draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                mDefaultH = getHeight();
                Log.d(LOG_TAG, "initialize: getHeight: " + getHeight());

                // Returning false cancels drawing for that one frame.
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int perfectWidth = MeasureSpec.getSize(widthMeasureSpec);
        int perfectHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(LOG_TAG, "onSizeChanged: old h: " + oldh + ", new h: " + h + ", mDefaultH: " + mDefaultH);

        // Size changes before the baseline exists are ignored, including the first layout from
        // height 0.
        if (mDefaultH == 0) {
            return;
        }

        // With a baseline of 1600 px, a change to 900 reports true and a change back to 1600
        // reports false. Heights above the baseline also count as hidden. The callback fires on
        // every size change, so the same state can be reported repeatedly.
        if (h >= mDefaultH) { //Keyboard Hidden
            Log.d(LOG_TAG, "KEYBOARD OFF");
            if (mStateChangeCallBack != null) {
                mStateChangeCallBack.onChange(false);
            }

        } else { //Keyboard Show
            Log.d(LOG_TAG, "KEYBOARD ON");
            if (mStateChangeCallBack != null) {
                mStateChangeCallBack.onChange(true);
            }
        }
    }
}
