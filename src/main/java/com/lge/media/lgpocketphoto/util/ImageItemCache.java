package com.lge.media.lgpocketphoto.util;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache of bitmaps. Bitmaps that are evicted, removed or cleared are recycled, so callers must
 * not keep drawing one after it leaves the cache.
 */
public class ImageItemCache <K,V> {
    private LinkedHashMap<String, Bitmap> mMap; /* Need to be LinkedHashMap, we are depending on access ordering */
    private int mCacheSize;
    private static final float mHashTableLoadFactor = 0.75f;

    /**
     * Creates a new LRU cache.
     * @param cacheSize the maximum number of entries that will be kept in this cache.
     */
    public ImageItemCache (int cacheSize, boolean bThumbnail) {
        mCacheSize = cacheSize;
        // Sized so the table never rehashes. A cacheSize of 30 gives ceil(40) + 1 = 41, and 41 *
        // 0.75 = 30.75 holds 30 entries.
        int hashTableCapacity = (int)Math.ceil(cacheSize / mHashTableLoadFactor) + 1;
        mMap =
            new LinkedHashMap<String, Bitmap>(hashTableCapacity, mHashTableLoadFactor, true) {
                // (an anonymous inner class)
            private static final long serialVersionUID = 1;
            @Override 
            protected boolean removeEldestEntry (Map.Entry<String, Bitmap> eldest) { 
                // Checked after every put, so at most one entry goes and the size never exceeds
                // mCacheSize. With a cacheSize of 0, the bitmap just added is recycled at once.
                if(size() > mCacheSize) {
                	if (eldest.getValue() != null) {
                		eldest.getValue().recycle();
                	}
                	return true;
                } else 
                    return false;
            }
        };
    }
    
    public synchronized boolean containKey(K key) {
    	// containsKey does not count as an access, so it leaves the LRU order unchanged.
    	return mMap.containsKey(key);
    }

    /**
     Retrieves an entry from the cache.<br>
     The retrieved entry becomes the MRU (most recently used) entry.
     @param key the key whose associated value is to be returned.
     @return the value associated to this key, or null if no value with this key exists in the cache.
     */
    public synchronized Bitmap get(K key) {
    	Bitmap ref;
        ref = mMap.get(key);
        if (ref != null)
        	return ref;
        // Null both for an absent key and for a key stored with a null value.
        return null;
    }
    
    /**
     Adds an entry to this cache.
     The new entry becomes the MRU (most recently used) entry.
     If an entry with the specified key already exists in the cache, it is replaced by the new entry.
     If the cache is full, the LRU (least recently used) entry is removed from the cache.
     @param key the key with which the specified value is to be associated.
     @param value a value to be associated with the specified key.
     */
    public synchronized void put (String key, Bitmap value) {
        // Replacing an existing key drops the old bitmap without recycling it.
        mMap.put(key, value);
    }
    
    public synchronized int usedEntries() {
        return mMap.size();
    }

    /**
      Clears the cache.
      */
    public synchronized void clear() {
    	// Every value is recycled before the map is emptied.
    	if (mMap.size() == 0) return;
    	Collection<Bitmap> c = mMap.values();
    	for (Iterator<Bitmap> iterator = c.iterator(); iterator.hasNext();) {
			Bitmap value = iterator.next();
			if (value != null) {
				value.recycle();
			}
		}
        mMap.clear();
    }
    
    public synchronized void remove(K key){
    	if(mMap.containsKey(key)){
    		Bitmap value = mMap.get(key);
    		if( value != null )
    			value.recycle();
    		mMap.remove(key);
    	}
    }
}
