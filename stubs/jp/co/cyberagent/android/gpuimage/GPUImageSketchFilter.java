// Stand-in for GPUImage 1.x's sketch filter (OpenGL renderer not served in this layout): 1 - the length of the
// Sobel gradient of the luminance (edges clamped), as opaque grey: dark lines on white. jhlabs' EdgeFilter
// works per channel with its own scale and no array-level entry.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {

    @Override
    int[] apply(int[] pixels, int width, int height) {
        float[] lum = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            lum[i] = luminance(pixels[i]);
        }
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int up = clamp(y - 1, height) * width;
            int row = y * width;
            int down = clamp(y + 1, height) * width;
            for (int x = 0; x < width; x++) {
                int l = clamp(x - 1, width);
                int r = clamp(x + 1, width);
                float h = -lum[up + l] - 2 * lum[up + x] - lum[up + r] + lum[down + l] + 2 * lum[down + x] + lum[down + r];
                float v = -lum[down + l] - 2 * lum[row + l] - lum[up + l] + lum[down + r] + 2 * lum[row + r] + lum[up + r];
                float mag = 1f - (float) Math.sqrt(h * h + v * v);
                result[row + x] = toArgb(0xff000000, mag, mag, mag);
            }
        }
        return result;
    }
}
