// Stand-in for GPUImage 1.x's base filter (the OpenGL renderer is not served in this layout): here a CPU pass
// over an image's ARGB pixels; the base filter leaves them as they are. Helpers for the filters beside it.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageFilter {

    // Filters the row-major ARGB pixels of a width x height image (may work in place), returns the result.
    int[] apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filterPixel(pixels[i]);
        }
        return pixels;
    }

    // One pixel of a filter that looks at no neighbours.
    int filterPixel(int argb) {
        return argb;
    }

    static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    // A coordinate kept inside 0..size-1, as textures clamp at their edges.
    static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
    }

    static float red(int argb) {
        return Color.red(argb) / 255f;
    }

    static float green(int argb) {
        return Color.green(argb) / 255f;
    }

    static float blue(int argb) {
        return Color.blue(argb) / 255f;
    }

    // Luminance with GPUImage's weights (those of its saturation and grayscale shaders).
    static float luminance(int argb) {
        return 0.2125f * red(argb) + 0.7154f * green(argb) + 0.0721f * blue(argb);
    }

    // The alpha of argb with channels given in 0..1 (clamped, as the GPU does).
    static int toArgb(int argb, float r, float g, float b) {
        return (argb & 0xff000000) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
