/*
 * Callback for progress as a double rate, results, or cancellation.
 */
package com.lge.media.lgpocketphoto.utill;

public interface IFWUpdateListener
{
        public void onProgress(double progressRate);
        public void onResult(Object... data);
        public void onCancel();
}
