// Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage, an OpenGL ES renderer not served in this
// layout): filters a Bitmap off-screen on the CPU with the set filter (or filter group).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap mCurrentBitmap;
    private GPUImageFilter mFilter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    // A new mutable ARGB_8888 bitmap: the current image with the current filter applied.
    public Bitmap getBitmapWithFilterApplied() {
        int width = mCurrentBitmap.getWidth();
        int height = mCurrentBitmap.getHeight();
        int[] pixels = mFilter.apply(GPUImageFilter.getPixels(mCurrentBitmap), width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public void deleteImage() {
        mCurrentBitmap = null;
    }
}
