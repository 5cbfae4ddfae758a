// Replacement for the AndroidJHLabs port's ContrastFilter (port not served): hands on to com.jhlabs.image.ContrastFilter.
package com.jabistudio.androidjhlabs.filter;

public class ContrastFilter extends PointFilter {

    public ContrastFilter() {
        super(new com.jhlabs.image.ContrastFilter());
    }

    public void setContrast(float contrast) {
        ((com.jhlabs.image.ContrastFilter) mFilter).setContrast(contrast);
    }

    @Override
    public int[] filter(int[] src, int width, int height) {
        ((com.jhlabs.image.ContrastFilter) mFilter).getLUT(); // fills the lookup tables filterRGB reads
        return super.filter(src, width, height);
    }
}
