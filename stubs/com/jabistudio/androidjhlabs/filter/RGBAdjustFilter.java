// Replacement for the AndroidJHLabs port's RGBAdjustFilter (port not served): hands on to com.jhlabs.image.RGBAdjustFilter.
package com.jabistudio.androidjhlabs.filter;

public class RGBAdjustFilter extends PointFilter {

    public RGBAdjustFilter() {
        super(new com.jhlabs.image.RGBAdjustFilter());
    }

    public void setRFactor(float factor) {
        ((com.jhlabs.image.RGBAdjustFilter) mFilter).setRFactor(factor);
    }

    public void setGFactor(float factor) {
        ((com.jhlabs.image.RGBAdjustFilter) mFilter).setGFactor(factor);
    }

    public void setBFactor(float factor) {
        ((com.jhlabs.image.RGBAdjustFilter) mFilter).setBFactor(factor);
    }
}
