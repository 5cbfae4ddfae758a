// Stand-in for GPUImage 1.x's grayscale filter (OpenGL renderer not served in this layout): each pixel becomes
// its luminance with GPUImage's weights (jhlabs' GrayscaleFilter weighs the channels otherwise).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    int filterPixel(int argb) {
        return GPUImageSaturationFilter.saturate(argb, 0f);
    }
}
