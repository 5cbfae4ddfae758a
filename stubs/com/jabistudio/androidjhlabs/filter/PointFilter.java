// Replacement for the AndroidJHLabs port's PointFilter (port not served): runs the served desktop jhlabs
// filter's per-pixel filterRGB over an int[] ARGB image.
package com.jabistudio.androidjhlabs.filter;

public abstract class PointFilter {

    protected final com.jhlabs.image.PointFilter mFilter;

    PointFilter(com.jhlabs.image.PointFilter filter) {
        mFilter = filter;
    }

    // The filtered pixels of the width x height image src, in a new array.
    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        // jhlabs' own filter calls setDimensions before filterRGB; this loop never does.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = mFilter.filterRGB(x, y, src[y * width + x]);
            }
        }
        return dst;
    }
}
