// Stand-in for GPUImage 1.x's vignette filter (OpenGL renderer not served in this layout): mixes each pixel
// towards the colour by smoothstep(start, end, distance from the centre), in texture coordinates (0..1 on both
// axes); the output is opaque. jhlabs has no vignette.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    private final PointF mCenter;
    private final float[] mColor;
    private final float mStart;
    private final float mEnd;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        mCenter = center;
        mColor = color;
        mStart = start;
        mEnd = end;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - mCenter.x;
                float dy = (y + 0.5f) / height - mCenter.y;
                float t = Math.max(0f, Math.min(1f, ((float) Math.sqrt(dx * dx + dy * dy) - mStart) / (mEnd - mStart)));
                t = t * t * (3f - 2f * t);
                int p = pixels[y * width + x];
                pixels[y * width + x] = toArgb(0xff000000, red(p) + (mColor[0] - red(p)) * t,
                        green(p) + (mColor[1] - green(p)) * t, blue(p) + (mColor[2] - blue(p)) * t);
            }
        }
        return pixels;
    }
}
