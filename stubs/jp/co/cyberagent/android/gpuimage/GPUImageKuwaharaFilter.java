// Stand-in for GPUImage 1.x's Kuwahara filter (OpenGL renderer not served in this layout): each pixel becomes
// the mean colour of whichever of its 4 corner squares ((radius + 1)^2 pixels, edges clamped) has the least
// summed channel variance; the output is opaque. jhlabs has no Kuwahara filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageKuwaharaFilter extends GPUImageFilter {

    private int mRadius = 3;

    public void setRadius(int radius) {
        mRadius = radius;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        int[] result = new int[pixels.length];
        float n = (mRadius + 1) * (mRadius + 1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float minSigma = Float.MAX_VALUE;
                for (int q = 0; q < 4; q++) {
                    int sx = (q == 1 || q == 2) ? 0 : -mRadius;
                    int sy = q >= 2 ? 0 : -mRadius;
                    float[] m = new float[3];
                    float[] s = new float[3];
                    for (int j = sy; j <= sy + mRadius; j++) {
                        for (int i = sx; i <= sx + mRadius; i++) {
                            int p = pixels[clamp(y + j, height) * width + clamp(x + i, width)];
                            float r = red(p), g = green(p), b = blue(p);
                            m[0] += r;
                            m[1] += g;
                            m[2] += b;
                            s[0] += r * r;
                            s[1] += g * g;
                            s[2] += b * b;
                        }
                    }
                    float sigma = 0;
                    for (int k = 0; k < 3; k++) {
                        m[k] /= n;
                        sigma += Math.abs(s[k] / n - m[k] * m[k]);
                    }
                    if (sigma < minSigma) {
                        minSigma = sigma;
                        result[y * width + x] = toArgb(0xff000000, m[0], m[1], m[2]);
                    }
                }
            }
        }
        return result;
    }
}
