// Stand-in for GPUImage 1.x's darken blend (OpenGL renderer not served in this layout): darken: the smaller of base and top per
// channel, done by jhlabs' PixelUtils (see GPUImageTwoInputFilter).
package jp.co.cyberagent.android.gpuimage;

import com.jhlabs.image.PixelUtils;

public class GPUImageDarkenBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageDarkenBlendFilter() {
        super(PixelUtils.MIN);
    }
}
