// Stand-in for GPUImage 1.x's screen blend (OpenGL renderer not served in this layout): screen: 1 - (1 - base) * (1 - top) per
// channel, done by jhlabs' PixelUtils (see GPUImageTwoInputFilter).
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.PixelUtils;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageScreenBlendFilter() {
        super(PixelUtils.SCREEN);
    }
}
