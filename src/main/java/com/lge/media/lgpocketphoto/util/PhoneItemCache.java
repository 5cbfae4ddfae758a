/*
 * Keeps a bounded, least-recently-used map from string keys to weakly held bitmaps and recycles a
 * bitmap when its entry is evicted, removed or cleared. The constructor builds an access-ordered
 * LinkedHashMap whose eviction hook recycles and drops the eldest entry once the size passes the
 * limit. Every public method is synchronized on the cache, so map changes and recycle calls share
 * one lock.
 */
package com.lge.media.lgpocketphoto.util;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneItemCache<K, V>
{
	private int mCacheSize;
	private static final float mHashTableLoadFactor = 0.75f;
	private LinkedHashMap<String, WeakReference<Bitmap>> mMap;
	private boolean m_bThumbnail = false;
 
	public PhoneItemCache(int cacheSize, boolean bThumbnail)
	{
		mCacheSize = cacheSize;
		m_bThumbnail = bThumbnail;

		// Sized so cacheSize entries fit under the 0.75 load factor: for cacheSize 30, 30 / 0.75 =
		// 40, ceiling 40, plus 1 gives 41.
		int hashTableCapacity = (int) Math.ceil(cacheSize / mHashTableLoadFactor) + 1;
		mMap = new LinkedHashMap<String, WeakReference<Bitmap>>(hashTableCapacity, mHashTableLoadFactor, true)
		{

			private static final long serialVersionUID = 1L;
 
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, WeakReference<Bitmap>> eldest)
			{
				// Runs after each new key is put; with a limit of 30, the 31st key makes size 31,
				// so the least recently accessed bitmap is recycled and its entry dropped.
				boolean bRecycled = (size() > mCacheSize);
				if (bRecycled)
				{
					if (eldest.getValue() != null) 
					{
						Bitmap bitmap = eldest.getValue().get();
						if (bitmap != null)
							bitmap.recycle();
					}
				}
 				return bRecycled;
			}

		};
	}

 
	public synchronized boolean containKey(K key)
	{
		return mMap.containsKey(key);
	}
 

	public synchronized Bitmap get(K key)
	{
		WeakReference<Bitmap> drawableRef = mMap.get(key);
		return (drawableRef != null) ? mMap.get(key).get() : null;
	}
 

	public synchronized void put(String key, Bitmap value)
	{
		mMap.put(key, new WeakReference<Bitmap>(value));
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

		Collection<WeakReference<Bitmap>> entrySet = mMap.values();
		Iterator<WeakReference<Bitmap>> iterator = entrySet.iterator();
		Bitmap view = null;
		while (iterator.hasNext()) 
		{
			view = iterator.next().get();
			if (view != null) 
			{
				view.recycle();
			}
		}
 
		mMap.clear();
	}
	
	public synchronized void remove(K key)
	{
		if (mMap.containsKey(key) == true)
		{
			Bitmap value = mMap.get(key).get();
			if (value != null)
 				value.recycle();
 			mMap.remove(key);
		}
	}
}
