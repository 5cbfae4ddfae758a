// Stand-in for GPUImage 1.x's opacity filter (OpenGL renderer not served in this layout): multiplies alpha by
// the opacity, clamped to 0..1 as the GPU does (jhlabs' OpacityFilter replaces alpha instead).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageOpacityFilter extends GPUImageFilter {

    private float mOpacity = 1.0f;

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    @Override
    int filterPixel(int argb) {
        return (channel(Color.alpha(argb) / 255f * mOpacity) << 24) | (argb & 0xffffff);
    }
}
