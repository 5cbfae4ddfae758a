/*
 * Keeps bitmaps in an LruCache whose limit and entry sizes are both counted in kilobytes, so the
 * least recently used bitmaps are evicted once their total passes a quarter of the heap limit.
 * Keys are strings chosen by callers; keys beginning with "collage_" mark collage cells, which
 * clearCollageEnd drops while the rest stay.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;

/**
 * Memory cache of the editor's bitmaps (photo, filter previews, stickers, collage cells).
 */
public class ImageMemCache {
    private static final String LOG_TAG = "ImageMemCache";
    private static final String COLLAGE_PREFIX = "collage_";

    private LruCache<String, Bitmap> mCache;

    public ImageMemCache(Context context) {
        // For example, a 256 MB heap limit gives 262144 KB / 4 = 65536 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values, so these are ignored here.
        if (key != null && bitmap != null) {
            mCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        // A null key would make LruCache throw, so it is answered with null.
        return key == null ? null : mCache.get(key);
    }

    public void removeCache(String key) {
        mCache.remove(key);
    }

    /**
     * Drops the collage cell images when the collage ends.
     */
    public void clearCollageEnd() {
        // Iterates over a copy of the keys so that removing entries does not disturb the loop.
        for (String key : new ArrayList<>(mCache.snapshot().keySet())) {
            if (key.startsWith(COLLAGE_PREFIX)) {
                mCache.remove(key);
            }
        }
        // size() is in kilobytes, as counted by sizeOf.
        Log.d(LOG_TAG, "clearCollageEnd size: " + mCache.size());
    }

    public void clear() {
        mCache.evictAll();
    }

    public int size() {
        return mCache.size();
    }
}
