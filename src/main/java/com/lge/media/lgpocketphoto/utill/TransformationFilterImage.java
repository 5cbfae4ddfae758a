/*
 * A Glide bitmap transformation that passes each decoded bitmap to an ImageFilterManager with a
 * fixed filter type; the pool and the target size are ignored.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class TransformationFilterImage extends BitmapTransformation {
    private ImageFilterManager mFilter;
    private int filterType = 0;
    String id;

    public TransformationFilterImage( Context context, ImageFilterManager imageFilterManager, int filterType, String id) {
        super(context);
        mFilter = imageFilterManager;
        this.filterType = filterType;

        this.id = id;
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return filter(toTransform, filterType);
    }

    /**
     * Glide keys cached results on this string, so two instances with the same id share cached
     * output even if their filter types differ.
     */
    @Override public String getId() {
        return "com.lge.media.lgpocketphoto.utill.TransformationFilterImage."+id;
    }

    public Bitmap filter(Bitmap bit, int type) {
        return mFilter.getFilterImage(type, bit);
    }
}
