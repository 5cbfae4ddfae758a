/*
 * Callback taking any number of untyped result values.
 */
package com.lge.media.lgpocketphoto.utill;

public interface IResultListener
{
    public void onResult(Object...data);
}
