// Stand-in for GPUImage 1.x's brightness filter (OpenGL renderer not served in this layout): adds the
// brightness (-1..1, 0 = unchanged) to each colour channel. jhlabs has only a multiplying brightness.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float mBrightness;

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    @Override
    int filterPixel(int argb) {
        return toArgb(argb, red(argb) + mBrightness, green(argb) + mBrightness, blue(argb) + mBrightness);
    }
}
