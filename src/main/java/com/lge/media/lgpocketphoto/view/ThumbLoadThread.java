/*
 * A single background worker that drains a most-recent-first queue of ImageData requests. setData
 * pushes each request to the front and trims the back. run polls every 25 ms and takes the newest
 * request. It either fills the shared cache with the item's micro image or calls the item's
 * phone-bitmap getter. Then, if the request has a view, it posts the request to the handler.
 * endLoop stops the loop at its next poll.
 */
package com.lge.media.lgpocketphoto.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.util.ImageItem;
import com.lge.media.lgpocketphoto.util.ImageItemCache;

import java.util.LinkedList;

public final class ThumbLoadThread extends Thread {
	
	public LinkedList<ImageData> mQueue = new LinkedList<ImageData>();
	private Handler mThumbLoadHandler = null;
	private boolean bEnd = false;
	/**
	 * Static, so all instances share one cache, and each constructor replaces it.
	 */
	private static ImageItemCache<String, Bitmap> mCache = null;

	public ThumbLoadThread(Handler aHandler, ImageItemCache<String, Bitmap> aCache) {
		mCache = aCache;
		mThumbLoadHandler = aHandler;
	}

	public void endLoop() {
		bEnd = true;
	}

	public void setData(ImageData obj, boolean bThumb, boolean bDirectLoad) {
		synchronized (mQueue) {
			try {
			obj.bDirectLoad = bDirectLoad;
			// Trimming happens before the add, so the queue can reach 51. At 50 entries nothing is
			// dropped and the add makes 51; the next call trims back to 50 first. The oldest
			// requests, at the back, go first.
			while (mQueue.size() > 50) {
				mQueue.removeLast();
			}

			mQueue.addFirst(obj);
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * The size is read without taking the queue lock.
	 */
	public int getQueueSize() {
		return mQueue.size();
	}
	
	/**
	 * This convenience call always queues a direct-load request.
	 */
	public void setData(ImageView imgView, ImageItem item, boolean bThumb) {
		ImageData obj = new ImageData(imgView, item, bThumb, true);
		setData(obj, bThumb, true);
	}

	@Override
	public void run() {
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
				
				// Sleeping first caps the pace at one request per 25 ms plus load time, and bEnd
				// is checked after each sleep.
				sleep(25);

				if (bEnd)
					break;
				
				ImageData obj;
				synchronized (mQueue) {
					if (mQueue.size() == 0)
						continue;
					
					obj = mQueue.removeFirst();
				}
				
				if (obj != null) {
					
					synchronized (mQueue) {
						if (mQueue.size() == 0) {
							mQueue.clear();
						}
					}
					
					if (obj.m_bThumb) {
						// A path already in the cache is not loaded again. In the other branch the
						// getter's return value is not kept here.
						if (!mCache.containKey(obj.mItem.getPath())) {
							mCache.put(obj.mItem.getPath(), obj.mItem.getImageMicro());	
						}
					}else {
						if (obj.m_bHigh) {
							obj.mItem.getHiqhPhoneBitmap();
						} else {
							obj.mItem.getPhoneBitmap();
						}
					}
					
					// Requests without a view are still loaded but never posted.
					if (obj.mImgView != null) {
						mThumbLoadHandler.obtainMessage(0, obj).sendToTarget();
					}
						
				}
				
			} catch (Exception e) {

				// Any exception, including an interrupt during sleep, drops every pending request
				// by swapping in a new list, which also becomes the new lock object.
				e.printStackTrace();
				mQueue.clear();
				mQueue = null;
				mQueue = new LinkedList<ImageData>();

			}
		}
	}
	
	public void clearQueue() {
		mQueue.clear();
	}

	 /**
	  * The request is queued as a thumbnail without direct load, and returned so the caller can
	  * keep it.
	  */
	 public ImageData getNewData(ImageView imgView, ImageItem item) {
		 ImageData obj = new ImageData(imgView, item, true, false);
		 setData(obj, true, false);
		 return obj;
	 }
}
