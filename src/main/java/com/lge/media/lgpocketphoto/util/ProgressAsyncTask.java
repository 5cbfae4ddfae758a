/*
 * Runs caller work in the background while a progress dialog from AlertWorker shows a message. run
 * stores the message, optional intent, activity and listener, then executes. onPreExecute shows
 * the dialog and calls onPrev, doInBackground passes the intent to onData on a worker thread, and
 * onPostExecute dismisses the dialog, calls onPost and may start printing on a PrintActivity.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.lge.media.lgpocketphoto.print.PrintActivity;

public class ProgressAsyncTask extends AsyncTask<Void, Integer, Void>
{
	protected OnTaskListener mOnTaskListener = null;
	Dialog mDialog = null;
	String mMsg = null;
	Intent mData = null;
	Activity mActivity = null;
	public static abstract class OnTaskListener
	{
		public abstract void onData(Intent data);
		public void onPrev(Intent data){};
		public void onPost(Intent data){};
		public void onCancelled(Intent data){};
	}
	
	/**
	 * This overload leaves mData unset, so the listener callbacks receive null.
	 */
	public final void run(Activity activity, String sMsg, OnTaskListener l)
	{
		mMsg = sMsg;
		mActivity = activity;
		mOnTaskListener = l;
		execute();
	}
	public final void run(Activity activity, String sMsg, Intent data, OnTaskListener l)
	{
		mMsg = sMsg;
		mData = data;
		mActivity = activity;
		mOnTaskListener = l;
		execute();
	}

	@Override
	protected Void doInBackground(Void... arg0)
	{
		if (mOnTaskListener != null)
		{
			mOnTaskListener.onData(mData);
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
		
		// After onPost, a PrintActivity whose mShaking and bReady are both true gets processPrint
		// called on the main thread.
		if (mActivity instanceof PrintActivity) 
		{
			PrintActivity act = (PrintActivity) mActivity;
			if (act.mShaking && act.bReady) 
			{
				act.processPrint();
			}
		}
		
		super.onPostExecute(arg0);
	}

	@Override
	protected void onPreExecute()
	{
		// The dialog is shown before onPrev, so the listener runs with the progress already on
		// screen.
		mDialog = AlertWorker.showProgressAlert(mActivity, mMsg, false);
		mDialog.show();
		if (mOnTaskListener != null)
		{
			mOnTaskListener.onPrev(mData);
		}
		super.onPreExecute();
	}
}
