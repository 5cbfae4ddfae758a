// Stand-in for GPUImage 1.x's sharpen filter (OpenGL renderer not served in this layout): centre * (1 + 4 *
// sharpness) less sharpness * each of the 4 neighbours (0 = unchanged), convolved by jhlabs' ConvolveFilter
// (jhlabs' SharpenFilter has one fixed strength).
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.ConvolveFilter;

import java.awt.image.Kernel;

public class GPUImageSharpenFilter extends GPUImageFilter {

    private float mSharpness;

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        float s = mSharpness;
        Kernel kernel = new Kernel(3, 3, new float[] { 0, -s, 0, -s, 1 + 4 * s, -s, 0, -s, 0 });
        int[] result = new int[pixels.length];
        ConvolveFilter.convolve(kernel, pixels, result, width, height, true, ConvolveFilter.CLAMP_EDGES);
        return result;
    }
}
