/*
 * Keeps a size-bounded, least-recently-used map from integer keys to weakly held views, and frees
 * each view's bitmaps when it leaves the map. Eviction, remove and clear all recycle the small
 * bitmap of the view's "img" child and then the whole view tree, while the synchronized methods
 * share the one map.
 */
package com.lge.media.lgpocketphoto.util;

import android.view.View;

import com.lge.media.lgpocketphoto.view.RecycleUtils;
import com.lge.media.lgpocketphoto.view.ThumbImgView;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ThumbViewCache<K, V>
{
	private int mCacheSize;
	private static final float mHashTableLoadFactor = 0.75f;
	private LinkedHashMap<Integer, WeakReference<View>> mMap;
	private boolean m_bThumbnail = false;
 
	public ThumbViewCache(int cacheSize, boolean bThumbnail)
	{
		mCacheSize = cacheSize;
		m_bThumbnail = bThumbnail;

		// The capacity keeps cacheSize entries below the load-factor threshold, e.g. cacheSize 30
		// gives ceil(30 / 0.75) + 1 = 41.
		int hashTableCapacity = (int) Math.ceil(cacheSize / mHashTableLoadFactor) + 1;
		// The third argument selects access order, so each get moves its entry to the end and the
		// eldest entry is the least recently used.
		mMap = new LinkedHashMap<Integer, WeakReference<View>>(hashTableCapacity, mHashTableLoadFactor, true)
		{

			private static final long serialVersionUID = 1L;
 
			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, WeakReference<View>> eldest)
			{
				// Called after each put, so the map exceeds the bound by one only briefly;
				// returning true makes the map drop the eldest entry after its view is recycled
				// here.
				boolean bRecycled = (size() > mCacheSize);
				if (bRecycled)
				{
					if (eldest.getValue() != null) 
					{
						WeakReference<View> tppThumb = eldest.getValue();
						View view = tppThumb.get();
						if (view == null)
						{
							// The view was already collected, so the entry is dropped without
							// recycling.
							return bRecycled;
						}
						ThumbImgView img = (ThumbImgView) view.findViewWithTag("img");
						if (img != null && img.mItem!=null && img.mItem.mMinBitmap != null && img.mItem.mMinBitmap.isRecycled() == false) 
						{
							img.mItem.mMinBitmap.recycle();
						}
						RecycleUtils.recursiveRecycle(view);
					}
				}
 				return bRecycled;
			}

		};
	}

 
	/**
	 * Only Integer keys can match, since the map's keys are Integer.
	 */
	public synchronized boolean containKey(K key)
	{
		return mMap.containsKey(key);
	}
 

	public synchronized View get(Integer key)
	{
		WeakReference<View> drawableRef = mMap.get(key);
		return (drawableRef != null) ? drawableRef.get() : null;
	}
 

	public synchronized void put(Integer key, WeakReference<View> value)
	{
		mMap.put(key, value);
	}
 

	public synchronized int usedEntries()
	{
		return mMap.size();
	}

	public synchronized void clear()
	{
		if (mMap.size() == 0)
		{
			return;
		}

		Collection<WeakReference<View>> entrySet = mMap.values();
		Iterator<WeakReference<View>> iterator = entrySet.iterator();
		View view = null;
		while (iterator.hasNext()) 
		{
			view = iterator.next().get();
			if (view == null)
			{
				continue;
			}
			ThumbImgView img = (ThumbImgView) view.findViewWithTag("img");
			if (img != null && img.mItem!=null && img.mItem.mMinBitmap != null && img.mItem.mMinBitmap.isRecycled() == false) 
			{
				img.mItem.mMinBitmap.recycle();
			}
			RecycleUtils.recursiveRecycle(view);
		}
 
		// Collected references are skipped above but still dropped here with the rest.
		mMap.clear();
	}
	
	public synchronized void remove(K key)
	{		
		if (mMap.containsKey(key) == true)
		{
			View view = mMap.get(key).get();
			if (view == null)
			{
				mMap.remove(key);
				return;
			}
			ThumbImgView img = (ThumbImgView) view.findViewWithTag("img");
			if (img != null && img.mItem!=null && img.mItem.mMinBitmap != null && img.mItem.mMinBitmap.isRecycled() == false) 
			{
				img.mItem.mMinBitmap.recycle();
			}
			RecycleUtils.recursiveRecycle(view);

			mMap.remove(key);
		}
	}

}
