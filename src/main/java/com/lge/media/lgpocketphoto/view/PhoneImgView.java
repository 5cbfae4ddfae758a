/*
 * An image view that shows one photo in two passes on background threads: a lower-quality bitmap
 * first, then a high-quality one on request. loadLowImage and reLoadLowImage start the low pass,
 * and loadHighImage starts the high pass. Each ImageLoadThread posts a Data message to mHandler,
 * which runs on the thread that created the view. The handler drops results whose path no longer
 * matches mItem. It uses seq and bComplete to accept results in order, swaps and recycles bitmaps,
 * and then calls initImageView on the OneFlingZoomGallery three parents up, so the view must sit
 * at that depth.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.ImageItem;

public class PhoneImgView extends ImageView {

	public Bitmap mBitmap = null;
	public ImageItem mItem = null;
	public String mPath = null;
	int seq = 0;
	/**
	 * Set once a high-quality result is shown. Later messages for the same path are then recycled
	 * until a load call or a high-pass thread resets the flag.
	 */
	boolean bComplete = false;
	ImageLoadThread mThread = null;
	boolean bDraw = false;
	
	public class Data {
		Bitmap mBmp = null; 
		String mPath = null;
		boolean m_bHigh = false;
		
		public Data(Bitmap b, String path, boolean bHigh) {
			mBmp = b;
			mPath = path;
			m_bHigh = bHigh;
		}
	}

	/**
	 * A Handler built with no arguments binds to the creating thread's looper, so bitmaps are
	 * applied on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			final Data data = (Data)msg.obj;
			
			if (mItem != null) {
	        	// A result for a superseded path, or one that arrives after completion, goes to
	        	// the else branch and its bitmap is recycled.
	        	if (data.mPath.equals(mItem.getPath()) && !bComplete) {
	        		
	        		//0 초기  1:손바닥 2: 고품질
	        		
	        		if (!data.m_bHigh && seq == 0) {
	        			// Worked sequence, low then high: seq goes 0 to 1 and the low bitmap is
	        			// shown, then 1 to 0 with bComplete set. If high arrives first, seq goes
	        			// from 0 to 2.
	        			seq = 1;
	        		}
	        		else if (data.m_bHigh && seq == 1) {
		        		seq = 0;
	        			bComplete = true;
	        		}
	        		else if (data.m_bHigh && seq == 0) {
	        			seq = 2;
	        			bComplete = true;
	        		}else if (!data.m_bHigh && seq == 2) {
	        			// A low result that arrives after the high one (state 2) is discarded, so
	        			// it never replaces the better image.
	        			seq = 0;
	        			if (data.mBmp != null) {
		        			data.mBmp.recycle();
							data.mBmp = null;
	        			}
	        			System.gc();
	        			return;
	        		}
	        		
	        		setScaleType(ScaleType.FIT_CENTER);
					
					if (data.mBmp == null) {
						setImageResource(R.drawable.thumb_fail);
					}
					else {
						setImageBitmap(data.mBmp);

					}
					// The previously shown bitmap is recycled only after the new one is set, and
					// only outside state 2.
					if (seq != 2){
						if (mBitmap != null && !mBitmap.isRecycled()) {
							mBitmap.recycle();
							mBitmap = null;
							System.gc();
						}
					}
					mBitmap = data.mBmp;
					invalidate();

					((OneFlingZoomGallery)getParent().getParent().getParent()).initImageView();
				
					// Clearing the reference lets the next load call pass its thread-alive check.
					mThread = null;
	        	}
	        	else {
					if (data.mBmp != null) {
						data.mBmp.recycle();
						data.mBmp = null;
					}
					System.gc();
	        	}
			}
			
		}
	};
	
	/**
	 * Same body as loadLowImage. It starts a low pass only for a new path or when no live thread
	 * exists, and it keeps the current bitmap on screen if valid, otherwise showing the loading
	 * placeholder.
	 */
	public synchronized void reLoadLowImage(ImageItem item) {
		
		if (item != null && (mPath == null || !mPath.equals(item.getPath()) || mThread == null || !mThread.isAlive())) {
			bComplete = false;
			
			mItem = item;
			mPath = item.getPath();
			setScaleType(ScaleType.FIT_CENTER);
			
			if (mBitmap == null || mBitmap.isRecycled()) {
				setImageResource(R.drawable.thumb_load);
			}
													
			mThread = new ImageLoadThread(false, item.getPath());
			mThread.start();
		}
	}
		
	public synchronized void loadLowImage(ImageItem item) {
		
		if (item != null && (mPath == null || !mPath.equals(item.getPath()) || mThread == null || !mThread.isAlive())) {
			bComplete = false;
			
			mItem = item;
			mPath = item.getPath();
			setScaleType(ScaleType.FIT_CENTER);
			
			if (mBitmap == null || mBitmap.isRecycled()) {
				setImageResource(R.drawable.thumb_load);
			}
													
			mThread = new ImageLoadThread(false, item.getPath());
			mThread.start();
		}
	}

	@Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

	public PhoneImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	 public PhoneImgView(Context context, AttributeSet attrs) {
		 this(context, attrs, 0);
	 }
	    
	 public PhoneImgView(Context context) {
		 this(context, null);
	 }
	 
	 @Override
	 public void setImageResource(int resId) {
		 
		 super.setImageResource(resId);
	 }
	 
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		
		try {
			super.onDraw(canvas);
		} catch (Exception e) {}
		
		
	}
	
	/**
	 * run reads the outer mItem when it executes but reports the path captured at construction, so
	 * the handler can tell when the item was replaced meanwhile.
	 */
	public class ImageLoadThread extends Thread {
		boolean bHigh = false;
		String mPath = null;
		boolean bDelay = false;
		
		public ImageLoadThread(boolean bIsHigh, String path) {
			bHigh = bIsHigh;
			mPath = path;
		}
		
		public ImageLoadThread(boolean bIsHigh, String path, boolean aDelay) {
			bHigh = bIsHigh;
			mPath = path;
			bDelay = aDelay;
			
		}
		
		@Override
		public void run() {
	        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	        
	        Bitmap bmp = null;
	        
	        try {
	        	if (bHigh) {
	        		
	        		if (bDelay) {
	        			synchronized(this) { 
	        				// With the delay flag set, the thread waits up to 500 ms on itself
	        				// before decoding.
	        				wait(500); 
	        			}
	        		}
	        		
	        		bComplete = false;
		            bmp = mItem.getHiqhPhoneBitmap();
		        }
		        else {
		        	bmp = mItem.getPhoneBitmap();
		        }
	
	        } catch (Throwable e) {
	        	e.printStackTrace();
	        }   
	        
        	mHandler.obtainMessage(0, new Data(bmp, mPath, bHigh)).sendToTarget();
		}
	}
	
	public void loadHighImage(boolean bDelay) {
		 
		 if (mItem == null) {
			 return;
		 }
		 
		 // A high pass starts unless a high thread is already running. A running low thread keeps
		 // going, but its reference is replaced.
		 if (mThread == null || !mThread.isAlive() || !mThread.bHigh) {
			 mThread = new ImageLoadThread(true, mItem.getPath(), bDelay);
			 mThread.start();
		 }
	 }
}
