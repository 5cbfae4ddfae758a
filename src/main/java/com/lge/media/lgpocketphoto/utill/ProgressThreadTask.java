/*
 * Runs a listener's work on a plain Thread with an optional progress dialog, and posts completion
 * back through a Handler. A run overload stores its arguments, sets the static running flag, shows
 * the dialog and calls start, which runs the no-argument run on the new thread. That method calls
 * onData and then, unless clear has nulled mHandler, sends a message whose handler dismisses the
 * dialog and calls onPost. The Handler is bound to the looper of the thread that constructs the
 * task, so onPost runs on that thread.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;

import okhttp3.Callback;

public class ProgressThreadTask extends Thread {
	private final static String LOG_TAG = "ProgressThreadTask";

    /**
     * Static, so one flag is shared by every instance: any run sets it true and any clear sets it
     * false.
     */
    public static boolean isTaskRuning = true;

	protected OnTaskListener mOnTaskListener = null;
	protected OnDownloadListener mOnDownloadListener = null;


	public static abstract class OnTaskListener {
		public void onPrev(Intent data) {}
		public abstract void onData(Intent data) throws Exception;
		public void onPost(Intent data) {}
	}

	public static abstract class OnDownloadListener implements Callback {
		public void onPrev(Intent data) {}
		public abstract void onData(Intent data);
		public void onPost(Intent data) {}
	}

	public ProgressThreadTask() {}
    public DialogFragment mDialogFm;

	String mMsg = null;
	Intent mData = null;
	Context mContext = null;
    /**
     * The overloads with arguments call start, which runs the no-argument run below on a new
     * thread; onPrev runs first, on the caller's thread.
     */
    public final void run(Context context, String msg, OnTaskListener onTaskListener) {
    	mMsg = msg;
		mContext = context;
		mOnTaskListener = onTaskListener;
		mData = new Intent();
        isTaskRuning = true;
		onPrev();
		start();
    }
    public final void run(Context context, String msg, Intent data, OnTaskListener onTaskListener) {
		mMsg = msg;
		mContext = context;
		mOnTaskListener = onTaskListener;
		mData = data;
        isTaskRuning = true;
		onPrev();
		start();
	}
	public final void run(Context context, String msg, OnDownloadListener onDownloadListener) {
		mMsg = msg;
		mContext = context;
		mOnDownloadListener = onDownloadListener;
		mData = new Intent();
        isTaskRuning = true;
		onPrev();
		start();
	}
	public final void run(Context context, String msg, Intent data, OnDownloadListener onDownloadListener) {
		mMsg = msg;
		mContext = context;
		mOnDownloadListener = onDownloadListener;
		mData = data;
        isTaskRuning = true;
		onPrev();
		start();
	}
	
	/**
	 * Nulling mHandler stops the worker from posting its finish message, so after clear the
	 * listener's onPost is not called; the background onData is not interrupted.
	 */
	public final void clear() {
		mHandler = null;
        isTaskRuning = false;

		try{
            if (mDialogFm != null) {
                mDialogFm.dismiss();
                mDialogFm = null;
            }
        } catch (Exception e) {
        }
		
	}
	
	private void onPrev() {
		try{
			if (mMsg != null) {
                mDialogFm = DialogUtils.showProgressDialog(mContext,
                         ((PocketPhotoBaseActivity) mContext).getSupportFragmentManager(), mMsg);
            }
        } catch (Exception e){
        }
    }
 
	private void onPost() {
        try{
            if (mDialogFm != null) {
                mDialogFm.dismiss();
                mDialogFm = null;
            }
        } catch (Exception e) {
        }
		
		if(mOnTaskListener != null)
			mOnTaskListener.onPost(mData);
		
		if(mOnDownloadListener != null)
			mOnDownloadListener.onPost(mData);
    
	}
	
	/**
	 * Thread body. An exception from onData is logged and swallowed, and the finish message is
	 * still sent, so onPost runs after a failure too.
	 */
	public void run() {
		try{
			if(mOnTaskListener != null)
				mOnTaskListener.onData(mData);
	
			if(mOnDownloadListener != null)
				mOnDownloadListener.onData(mData);
				
		} catch(Exception e){
			Log.d(LOG_TAG, "ProgressThreadTask Exception: ");
			e.printStackTrace();
		}

		if(mHandler != null){
		    Message message = mHandler.obtainMessage();
		    mHandler.sendMessage(message);
		}

	}
	
    /**
     * Created at construction with the Handler form that takes no Looper, which needs the
     * constructing thread to have a Looper; returning false lets normal message handling go on.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onPost();
            return false;
        }
    });
}
