// Stand-in for GPUImage 1.x's contrast filter (OpenGL renderer not served in this layout):
// (channel - 0.5) * contrast + 0.5, 1.0 = unchanged. jhlabs' ContrastFilter has the formula but truncates its
// lookup table, which moves some values by one even at 1.0.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float mContrast = 1.0f;

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    @Override
    int filterPixel(int argb) {
        return toArgb(argb, (red(argb) - 0.5f) * mContrast + 0.5f, (green(argb) - 0.5f) * mContrast + 0.5f,
                (blue(argb) - 0.5f) * mContrast + 0.5f);
    }
}
