// Stand-in for GPUImage 1.x's hue filter (OpenGL renderer not served in this layout): turns the hue of each
// pixel by the given degrees, done by jhlabs' HSBAdjustFilter (hue factor in turns).
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.HSBAdjustFilter;

public class GPUImageHueFilter extends GPUImageFilter {

    /**
     * The hue starts at 0 degrees here, unlike GPUImage's default of 90.
     */
    private final HSBAdjustFilter mFilter = new HSBAdjustFilter();

    public void setHue(float hue) {
        mFilter.setHFactor(hue / 360f);
    }

    @Override
    int filterPixel(int argb) {
        return mFilter.filterRGB(0, 0, argb);
    }
}
