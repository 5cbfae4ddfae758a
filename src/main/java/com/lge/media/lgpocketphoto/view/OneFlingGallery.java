/*
 * A Gallery that moves at most one item per fling and tells an optional listener whenever the
 * selection may have changed. On finger-down, onTouchEvent records the selected position. On
 * finger-up, it marks a drag-driven change before passing the event to Gallery, which raises
 * onFling from there. onFling then steps one item only when that drag did not already move the
 * selection.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class OneFlingGallery extends Gallery {

	/**
	 * Receivers get no position or arguments, so they must read the gallery's state themselves.
	 */
	abstract public static class OnUpdateListener {		
		abstract public void OnUpdate();
	};
	
	//onTouchEvent
	int mPrePos = -1;
	boolean mScroll = false;
	
	OnUpdateListener mListener = null;
	
	public OneFlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null turns notifications off, because every call site checks for null.
	 */
	void setOnUpdateListener(OnUpdateListener listener) {
		mListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	
    	if (!mScroll) {
    		// A finger moving right (end x greater than start x) sends DPAD_LEFT, which selects
    		// the previous item; a left swipe selects the next one.
    		if (e2.getX() > e1.getX()) {
    			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    		}
    		else {
    			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    		}
    		
    		if (mListener != null)
    			mListener.OnUpdate();
    	}
        
        // super.onFling is never called, so fling velocity never scrolls the gallery past the
        // single step.
        return true;
    }
    
    @Override
    public boolean onTouchEvent (MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		mPrePos = this.getSelectedItemPosition();
    		mScroll = false;
    	}
    	else if (event.getAction() == MotionEvent.ACTION_UP) {
    		int currPos = this.getSelectedItemPosition();
    		if (currPos != mPrePos) {
    			mScroll = true;
    			if (mListener != null)
        			mListener.OnUpdate();
    		}
    	}
    	
    	// The flag above must be set before this call, because Gallery raises onFling from inside
    	// it.
    	return super.onTouchEvent(event);
    }
    
    @Override
    public void setSelection(int position) {
    	// Programmatic selections notify the listener too, not only touch-driven ones.
    	super.setSelection(position);
    	if (mListener != null) {
			mListener.OnUpdate();
		}
    }
}
