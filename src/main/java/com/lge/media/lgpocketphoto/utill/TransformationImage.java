/*
 * A Glide bitmap transformation that rotates each decoded bitmap by a fixed angle and can also
 * double its size, returning the new bitmap built by rotateBitmap.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class TransformationImage extends BitmapTransformation {
    private float rotate = 0;
    String id;
    boolean scaleChange = false;

    public TransformationImage( Context context, float rotate, String id, boolean scaleChange) {
        super(context);
        this.rotate = rotate;
        this.id = id;
        this.scaleChange = scaleChange;
    }

    public TransformationImage( Context context, float rotate, String id) {
        this(context, rotate, id, false);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return rotateBitmap(toTransform, rotate, scaleChange);
    }

    @Override public String getId() {
        return "com.lge.media.lgpocketphoto.utill.TransformationImage."+id;
    }

    /**
     * Rotation comes first, then a 2x scale about the source centre. createBitmap sizes the result
     * to the transformed bounds: a 100x50 bitmap turned 90 degrees becomes 50x100, or 100x200 with
     * scaleChange. The true flag smooths the resampling.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float rotate, boolean scaleChange) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        if(scaleChange) {
            matrix.postScale(2, 2, (bitmap.getWidth()/2), (bitmap.getHeight()/2));
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
