// Replacement for the AndroidJHLabs port's ConvolveFilter (port not served): convolves an int[] ARGB image with
// the kernel through com.jhlabs.image.ConvolveFilter, edges clamped, alpha included (jhlabs' defaults).
package com.jabistudio.androidjhlabs.filter;

import java.awt.image.Kernel;

public abstract class ConvolveFilter {

    protected Kernel mKernel;

    // The filtered pixels of the width x height image src, in a new array.
    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        com.jhlabs.image.ConvolveFilter.convolve(mKernel, src, dst, width, height, true,
                com.jhlabs.image.ConvolveFilter.CLAMP_EDGES);
        return dst;
    }
}
