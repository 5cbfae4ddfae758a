// Stand-in for GPUImage 1.x's RGB filter (OpenGL renderer not served in this layout): multiplies red, green and
// blue by their factors (1.0 = unchanged), done by jhlabs' RGBAdjustFilter (whose factors are the multiplier - 1).
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.RGBAdjustFilter;

public class GPUImageRGBFilter extends GPUImageFilter {

    private final RGBAdjustFilter mFilter = new RGBAdjustFilter();

    public GPUImageRGBFilter() {
    }

    public GPUImageRGBFilter(float red, float green, float blue) {
        setRed(red);
        setGreen(green);
        setBlue(blue);
    }

    public void setRed(float red) {
        mFilter.setRFactor(red - 1f);
    }

    public void setGreen(float green) {
        mFilter.setGFactor(green - 1f);
    }

    public void setBlue(float blue) {
        mFilter.setBFactor(blue - 1f);
    }

    @Override
    int filterPixel(int argb) {
        return mFilter.filterRGB(0, 0, argb);
    }
}
