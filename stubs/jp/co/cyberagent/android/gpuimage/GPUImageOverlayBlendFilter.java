// Stand-in for GPUImage 1.x's overlay blend (OpenGL renderer not served in this layout): per channel
// 2 * base * top where base < 0.5, else 1 - 2 * (1 - base) * (1 - top). jhlabs' OVERLAY is a softer formula, so
// only the mixing by the top bitmap's alpha is left to PixelUtils.
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.PixelUtils;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageOverlayBlendFilter() {
        super(PixelUtils.NORMAL);
    }

    @Override
    int blend(int base, int top) {
        int overlaid = toArgb(top, overlay(red(base), red(top)), overlay(green(base), green(top)),
                overlay(blue(base), blue(top)));
        return super.blend(base, overlaid);
    }

    private static float overlay(float base, float top) {
        return base < 0.5f ? 2f * base * top : 1f - 2f * (1f - base) * (1f - top);
    }
}
