/*
 * Runs a caller-supplied listener's work on an AsyncTask background thread while an optional
 * progress dialog is shown. A run overload stores the message, context, listener and Intent, then
 * calls execute. The task then goes through onPreExecute (show the dialog, call the listener's
 * onPrev), doInBackground (call onData) and onPostExecute (dismiss the dialog, call onPost). The
 * same Intent instance is passed to every callback, so onData can leave results for onPost to
 * read.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;

import okhttp3.Callback;

public class ProgressAsyncTask extends AsyncTask<Void, Integer, Void> {
	private final static String LOG_TAG = "ProgressAsyncTask";

	protected OnTaskListener mOnTaskListener = null;
	protected OnDownloadListener mOnDownloadListener = null;

	/**
	 * onData is the only required callback and runs off the main thread; onPrev and onPost are
	 * called from onPreExecute and onPostExecute on the main thread, so only they may touch views.
	 */
	public static abstract class OnTaskListener {
		public void onPrev(Intent data) {}
		public abstract void onData(Intent data);
		public void onPost(Intent data) {}
		public void onCancelled(Intent data) {}
	}

	/**
	 * Offers the same callbacks as OnTaskListener but is also an okhttp Callback, so one object
	 * can receive an HTTP response and drive the task.
	 */
	public static abstract class OnDownloadListener implements Callback {
		public void onPrev(Intent data) {}
		public abstract void onData(Intent data);
		public void onPost(Intent data) {}
		public void onCancelled(Intent data) {}
	}

	public ProgressAsyncTask() {}
    public DialogFragment mDialogFm;

	String mMsg = null;
	Intent mData = null;
	Context mContext = null;
	/**
	 * Every run overload ends in execute, and an AsyncTask instance can be executed only once, so
	 * each run needs a new task; overloads without an Intent share a fresh empty one with the
	 * listener.
	 */
	public final void run(Context context, String msg, OnTaskListener onTaskListener) {
		mMsg = msg;
		mContext = context;
		mOnTaskListener = onTaskListener;
		mData = new Intent();
		execute();
	}
	public final void run(Context context, String msg, Intent data, OnTaskListener onTaskListener) {
		mMsg = msg;
		mContext = context;
		mOnTaskListener = onTaskListener;
		mData = data;
		execute();
	}
	public final void run(Context context, String msg, OnDownloadListener onDownloadListener) {
		mMsg = msg;
		mContext = context;
		mOnDownloadListener = onDownloadListener;
		mData = new Intent();
		execute();
	}
	public final void run(Context context, String msg, Intent data, OnDownloadListener onDownloadListener) {
		mMsg = msg;
		mContext = context;
		mOnDownloadListener = onDownloadListener;
		mData = data;
		execute();
	}

	@Override
	protected Void doInBackground(Void... unused) {
		Log.d(LOG_TAG, "doInBackground");

		// Both listener fields are checked, so if a listener of each kind is set, the task
		// listener's onData runs first.
		if(mOnTaskListener != null)
			mOnTaskListener.onData(mData);

		if(mOnDownloadListener != null)
			mOnDownloadListener.onData(mData);
		
		return(null);
	}

	@Override
	protected void onCancelled() {
		Log.d(LOG_TAG, "onCancelled");
	}

	@Override
	protected void onPostExecute(Void unused) {
		Log.d(LOG_TAG, "onPostExecute");
        try {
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

		super.onPostExecute(unused);
	}

	@Override
	protected void onPreExecute() {
		Log.d(LOG_TAG, "onPreExecute");
        try {
            // A null message skips the dialog. A context that is not a PocketPhotoBaseActivity
            // throws inside the try and the exception is swallowed, so the task still runs without
            // a dialog.
            if (mMsg != null) {
                mDialogFm = DialogUtils.showProgressDialog(mContext,
                        ((PocketPhotoBaseActivity)mContext).getSupportFragmentManager(), mMsg);
            }
        } catch (Exception e){
        }

		if(mOnTaskListener != null)
			mOnTaskListener.onPrev(mData);
		
		if(mOnDownloadListener != null)
			mOnDownloadListener.onPrev(mData);
		
		super.onPreExecute();
	}
}
