// Stand-in for GPUImage 1.x's saturation filter (OpenGL renderer not served in this layout): mixes each pixel
// with its luminance, 0 = grey, 1.0 = unchanged. jhlabs' HSB saturation works otherwise.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float mSaturation = 1.0f;

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    @Override
    int filterPixel(int argb) {
        return saturate(argb, mSaturation);
    }

    static int saturate(int argb, float saturation) {
        float lum = luminance(argb);
        return toArgb(argb, lum + (red(argb) - lum) * saturation, lum + (green(argb) - lum) * saturation,
                lum + (blue(argb) - lum) * saturation);
    }
}
