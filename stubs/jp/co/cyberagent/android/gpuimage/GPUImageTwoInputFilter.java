// Stand-in for GPUImage 1.x's two-input filter (OpenGL renderer not served in this layout): blends the image (the
// base) with a second bitmap stretched over it, as the GPU samples textures. The blend of the subclasses is
// jhlabs' PixelUtils.combinePixels with the second bitmap on top, its alpha weighing the blend as GPUImage's
// blend shaders do on Android's premultiplied textures.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import com.jhlabs.image.PixelUtils;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    private final int mOp;
    private Bitmap mBitmap;

    GPUImageTwoInputFilter(int op) {
        mOp = op;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        Bitmap second = mBitmap;
        if (second.getWidth() != width || second.getHeight() != height) {
            second = Bitmap.createScaledBitmap(second, width, height, true);
        }
        int[] top = getPixels(second);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = blend(pixels[i], top[i]);
        }
        return pixels;
    }

    int blend(int base, int top) {
        return PixelUtils.combinePixels(top, base, mOp);
    }
}
