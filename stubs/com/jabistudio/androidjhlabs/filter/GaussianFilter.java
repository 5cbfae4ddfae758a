// Replacement for the AndroidJHLabs port's GaussianFilter (port not served): com.jhlabs.image.GaussianFilter's
// kernel for the radius, applied horizontally then vertically as jhlabs' own filter(BufferedImage, ...) does.
package com.jabistudio.androidjhlabs.filter;

public class GaussianFilter extends ConvolveFilter {

    private float mRadius = 2;

    public void setRadius(float radius) {
        mRadius = radius;
    }

    @Override
    public int[] filter(int[] src, int width, int height) {
        mKernel = com.jhlabs.image.GaussianFilter.makeKernel(mRadius);
        int[] transposed = new int[width * height];
        int[] dst = new int[width * height];
        com.jhlabs.image.GaussianFilter.convolveAndTranspose(mKernel, src, transposed, width, height, true,
                com.jhlabs.image.ConvolveFilter.CLAMP_EDGES);
        com.jhlabs.image.GaussianFilter.convolveAndTranspose(mKernel, transposed, dst, height, width, true,
                com.jhlabs.image.ConvolveFilter.CLAMP_EDGES);
        return dst;
    }
}
