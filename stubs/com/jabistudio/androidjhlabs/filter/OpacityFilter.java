// Replacement for the AndroidJHLabs port's OpacityFilter (port not served): hands on to com.jhlabs.image.OpacityFilter.
package com.jabistudio.androidjhlabs.filter;

public class OpacityFilter extends PointFilter {

    public OpacityFilter() {
        super(new com.jhlabs.image.OpacityFilter());
    }

    public void setOpacity(int opacity) {
        ((com.jhlabs.image.OpacityFilter) mFilter).setOpacity(opacity);
    }
}
