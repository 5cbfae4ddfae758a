// Stand-in for GPUImage 1.x's Gaussian blur (OpenGL renderer not served in this layout): GPUImage samples 9 taps
// blurSize pixels apart, so the blur reaches 4 * blurSize pixels; jhlabs' GaussianFilter kernel of that radius
// does it, horizontally then vertically, as jhlabs' own filter(BufferedImage, ...) does.
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.ConvolveFilter;
import com.jhlabs.image.GaussianFilter;

import java.awt.image.Kernel;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float mBlurSize = 1f;

    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        Kernel kernel = GaussianFilter.makeKernel(4f * mBlurSize);
        int[] transposed = new int[pixels.length];
        GaussianFilter.convolveAndTranspose(kernel, pixels, transposed, width, height, true, ConvolveFilter.CLAMP_EDGES);
        GaussianFilter.convolveAndTranspose(kernel, transposed, pixels, height, width, true, ConvolveFilter.CLAMP_EDGES);
        return pixels;
    }
}
