// Stand-in for GPUImage 1.x's filter group (OpenGL renderer not served in this layout): applies its filters in
// the order they were added, each to the output of the one before.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters = new ArrayList<GPUImageFilter>();

    /**
     * A null filter is kept here, unlike GPUImage, which ignores it.
     */
    public void addFilter(GPUImageFilter filter) {
        mFilters.add(filter);
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : mFilters) {
            pixels = filter.apply(pixels, width, height);
        }
        return pixels;
    }
}
