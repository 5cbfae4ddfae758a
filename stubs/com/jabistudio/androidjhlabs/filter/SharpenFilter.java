// Replacement for the AndroidJHLabs port's SharpenFilter (port not served): the 3x3 kernel of com.jhlabs.image.SharpenFilter.
package com.jabistudio.androidjhlabs.filter;

public class SharpenFilter extends ConvolveFilter {

    public SharpenFilter() {
        mKernel = new com.jhlabs.image.SharpenFilter().getKernel();
    }
}
