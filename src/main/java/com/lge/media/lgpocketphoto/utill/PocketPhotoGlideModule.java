/*
 * Glide module that caps Glide's memory cache at 20 * 1024 * 1024 = 20,971,520 bytes in an LRU
 * cache and registers no components.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class PocketPhotoGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setMemoryCache(new LruResourceCache(20 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
