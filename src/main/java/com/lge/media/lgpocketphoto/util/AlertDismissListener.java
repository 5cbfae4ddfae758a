/*
 * Closes the alert held by the init listener when a view is clicked. If a server download is
 * marked as running in AlertWorker's static fields, it stops that download. Otherwise it passes
 * the clicked view's tag to the alert listener.
 */
package com.lge.media.lgpocketphoto.util;

import android.os.Handler;
import android.util.Log;
import android.view.View;

class AlertDismissListener implements View.OnClickListener {

    private final AlertWorker.OnInitListener initListener;
    private final AlertWorker.OnAlertListener listerner;

    AlertDismissListener(AlertWorker.OnInitListener initListener, AlertWorker.OnAlertListener listerner) {
        this.initListener = initListener;
        this.listerner = listerner;
    }

    @Override
    public void onClick(final View v) {
    	Log.d("----", "<--alert dismiss");
		initListener.mAlert.dismiss();
		Log.d("----", "-->alert dismiss");
        if(AlertWorker.isDownloadingFromServer ){
        	// closing the alert cancels a running download instead of notifying the listener
        	AlertWorker.isDownloadingFromServer = false;
    		if(AlertWorker.downloadTask != null){
    			AlertWorker.downloadTask.stopDownload();
    			AlertWorker.downloadTask = null;
    		}
        }else{
		    // The tag is read here so the posted Runnable carries it. The Handler binds to the
		    // calling thread's Looper, so the listener runs on that thread once this click has
		    // returned.
		    final Object tag = v.getTag();
		    (new Handler()).post(new Runnable() {
				
				@Override
				public void run() {
					if (listerner != null) {
						listerner.onClick(tag);
					}
				}
			});
        }
    }
}
