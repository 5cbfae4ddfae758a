/*
 * Runs caller work in the background behind a custom progress dialog and hands the caller its
 * ProgressBar and TextView to drive. onPreExecute inflates the layout, wires the cancel button,
 * shows the dialog and passes the views to onPrev. doInBackground passes the same views to onData
 * on a worker thread, so the listener must post view changes to the main thread. onPostExecute
 * dismisses the dialog and calls onPost. The cancel button and dialog cancellation both call
 * onCancelled.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;

public class ProgressDlg extends AsyncTask<Void, Integer, Void> implements DialogInterface.OnDismissListener
{
	protected OnTaskListener mOnTaskListener = null;
	ProgressBar mProgress = null;
	TextView mTxtView = null;
	Dialog mDialog = null;
	String mMsg = null;
	Intent mData = null;
	Activity mActivity = null;
	public static abstract class OnTaskListener
	{
		public abstract void onData(ProgressBar prog, TextView txtView);
		public abstract void onCancelled();
		public abstract void onPrev(ProgressBar prog, TextView txtView);
		public void onPost(Intent data){};
	}
	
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
			mOnTaskListener.onData(mProgress, mTxtView);
		}
		return null;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// cancel(true) may interrupt the worker thread while onData runs, and then onCancelled
		// runs instead of onPostExecute, so onPost is not called.
		cancel(true);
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
		// The views must be found before doInBackground starts, since onData receives the same
		// ProgressBar and TextView references.
		LayoutInflater mInflater = LayoutInflater.from(mActivity);
		View view =  mInflater.inflate(R.layout.dialog_progress_alert, null);
		mProgress = (ProgressBar) view.findViewById(R.id.idProgressBar);
		mTxtView = (TextView) view.findViewById(R.id.idProgressText);
		
		// The button only notifies the listener; it neither dismisses the dialog nor cancels the
		// task, so stopping the work is up to the listener.
		view.findViewById(R.id.idCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOnTaskListener.onCancelled();
			}});
		mDialog = new AlertWorker.AlertDlg(mActivity, R.style.Theme_Dialog);
		mDialog.setContentView(view);
		mDialog.show();
		// Registered after show; covers cancellation of the dialog itself, such as by the back key
		// when the dialog allows it, and again only notifies the listener.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mOnTaskListener.onCancelled();
				
			}});
		
		if (mOnTaskListener != null)
		{
			mOnTaskListener.onPrev(mProgress, mTxtView);
		}
		super.onPreExecute();
	}
 }
