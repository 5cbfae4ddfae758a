/*
 * The same polling loop as ThumbLoadThread, with two differences. Every dequeued request calls
 * getImageMicro, whose result is not kept here, and is then posted to the handler even without a
 * view. setData also skips a request when an equal one is already queued.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.util.ImageItem;
import com.lge.media.lgpocketphoto.util.ThumbViewCache;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public final class ThumbLoadThread2 extends Thread {

	public LinkedList<ImageData> mQueue = new LinkedList<ImageData>();
	private Handler mThumbLoadHandler = null;
	private boolean bEnd = false;
	/**
	 * Static, so all instances share this field.
	 */
	private static ThumbViewCache<String, WeakReference<View>> mCache = null;

	public ThumbLoadThread2(Handler aHandler) {
		mThumbLoadHandler = aHandler;
	}

	public void endLoop() {
		bEnd = true;
	}

	public void setData(ImageData obj, boolean bThumb, boolean bDirectLoad) {
		synchronized (mQueue) {
			try {
				obj.bDirectLoad = bDirectLoad;
				while (mQueue.size() > 50) {
					mQueue.removeLast();
				}
				// Duplicates are judged by ImageData's equals, and the check runs after trimming.
				// Example: re-adding a request equal to one already queued leaves the order
				// unchanged.
				if(!mQueue.contains(obj)){
					mQueue.addFirst(obj);
				}
			} catch (Exception e) {
			}
		}
	}

	public int getQueueSize() {
		return mQueue.size();
	}

	public void setData(ImageView imgView, ImageItem item, boolean bThumb) {
		ImageData obj = new ImageData(imgView, item, bThumb, true);
		setData(obj, bThumb, true);
	}

	@Override
	public void run() {

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {

				// The 25 ms sleep comes before the bEnd check and the dequeue, as in
				// ThumbLoadThread.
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
					obj.mItem.getImageMicro();
					// Unlike ThumbLoadThread, this posts even when the request's view is null, so
					// the handler must accept that case.
					mThumbLoadHandler.obtainMessage(0, obj).sendToTarget();

				}

			} catch (Exception e) {

				// On any exception, all pending requests are discarded and a new list replaces the
				// old lock object.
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
	 * The request is queued as a thumbnail without direct load, unless an equal one is already
	 * waiting; either way the new object is returned.
	 */
	public ImageData getNewData(ImageView imgView, ImageItem item) {
		ImageData obj = new ImageData(imgView, item, true, false);
		setData(obj, true, false);
		return obj;
	}
}
