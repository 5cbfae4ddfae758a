/*
 * Runs caller work off the main thread through AsyncTask. run stores the activity and listener and
 * starts the task; onPreExecute calls onPrev, doInBackground calls onData on a worker thread, and
 * onPostExecute dismisses mDialog if set and then calls onPost.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;

public class ProgressAsyncBar extends AsyncTask<Void, Integer, Void>
{
	protected OnTaskListener mOnTaskListener = null;
	ProgressDialog mDialog = null;
	Intent mData = null;
	Activity mActivity = null;
	public static abstract class OnTaskListener
	{
		public abstract void onData();
		public void onPrev(Intent data){};
		public void onPost(Intent data){};
		public void onCancelled(Intent data){};
		public void onProgress(int Curruent, int Total){};
	}
	
	/**
	 * As with any AsyncTask, execute must be called from the main thread and only once per
	 * instance; a second run on the same object throws IllegalStateException.
	 */
	public final void run(Activity activity, OnTaskListener l)
	{
		mActivity = activity;
		mOnTaskListener = l;
		execute();
	}

	@Override
	protected Void doInBackground(Void... arg0)
	{
		if (mOnTaskListener != null)
		{
			mOnTaskListener.onData();
		}
		return null;
	}

	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected void onPostExecute(Void arg0)
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}

		if (mOnTaskListener != null)
		{
			mOnTaskListener.onPost(mData);
		}
		super.onPostExecute(arg0);
	}

	@Override
	protected void onPreExecute()
	{
		if (mOnTaskListener != null)
		{
			// run never sets mData, so onPrev and onPost get it as it stands, null by default.
			mOnTaskListener.onPrev(mData);
		}
		super.onPreExecute();
	}
	private ProgressBar mProg;
}
