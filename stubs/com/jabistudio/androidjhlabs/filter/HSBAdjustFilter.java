// Replacement for the AndroidJHLabs port's HSBAdjustFilter (port not served): hands on to com.jhlabs.image.HSBAdjustFilter.
package com.jabistudio.androidjhlabs.filter;

public class HSBAdjustFilter extends PointFilter {

    public HSBAdjustFilter() {
        super(new com.jhlabs.image.HSBAdjustFilter());
    }

    public void setHFactor(float factor) {
        ((com.jhlabs.image.HSBAdjustFilter) mFilter).setHFactor(factor);
    }

    public void setSFactor(float factor) {
        ((com.jhlabs.image.HSBAdjustFilter) mFilter).setSFactor(factor);
    }
}
