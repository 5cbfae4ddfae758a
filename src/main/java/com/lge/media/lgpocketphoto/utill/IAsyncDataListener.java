/*
 * Callback receiving one untyped result object from asynchronous work.
 */
package com.lge.media.lgpocketphoto.utill;

public interface IAsyncDataListener
{
    public void onResult(Object returnData);
}
