// Stand-in for GPUImage 1.x's multiply blend (OpenGL renderer not served in this layout): multiply: base * top per
// channel, done by jhlabs' PixelUtils (see GPUImageTwoInputFilter).
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.PixelUtils;

public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageMultiplyBlendFilter() {
        super(PixelUtils.MULTIPLY);
    }
}
