/*
 * Base for API clients that run one request off the UI thread while a progress dialog is shown. A
 * subclass stores the request inputs in the shared protected fields, then creates a DataAsync and
 * executes it with a request id. DataAsync shows the dialog and calls onRequestData with that id
 * on a background thread. It then hides the dialog and calls onPostRequestData with the same id on
 * the UI thread. Pressing Back dismisses the dialog and cancels the running task; after that the
 * dialog is hidden, but no result callback runs.
 */
package com.sollara.android.sdk.api.clog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.HttpResponse;
import com.sollara.infra.auth.xauth.Authorization;
import com.sollara.infra.auth.xauth.XAuthSupportBase;

abstract class CLogBase extends XAuthSupportBase {
	protected Context mContext = null;

	/**
	 * Holds the last response received; each request in CLogCommon overwrites it.
	 */
	protected HttpResponse mHttpResponse = null;
	/**
	 * Holds the inputs for the pending request. They are set before DataAsync runs and are read by
	 * onRequestData on the background thread.
	 */
	protected HttpParameter[] mHttpParams = null;
	protected ResultDataType mResultType = ResultDataType.Xml;

	protected ProgressDialog mProgressDialog = null;
	protected String mLoadingDialogText = "Loading...";

	/**
	 * Holds the task of the current request. cancelRequest cancels it and clears this reference.
	 */
	protected DataAsync mDataAsync = null;
	
	protected abstract void onPreRequestData(final int id); 
	protected abstract void onRequestData(final int id);
	protected abstract void onPostRequestData(final int id);

	protected class DataAsync extends AsyncTask<Integer, Integer, Void> {
		protected int mID = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CLogBase.this.showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Keeps the id so that onPostExecute passes the same id on to onPostRequestData.
			mID = params[0];
			CLogBase.this.onRequestData(mID);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CLogBase.this.hideLoadingDialog();
			onPostRequestData(mID);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			CLogBase.this.hideLoadingDialog();
		}
	}
	
	public CLogBase(Context context, Configuration configuration) {
		super(context, configuration);
		mContext = context;
	}

	public CLogBase(Context context, Configuration configuration, Authorization authorization) {
		super(context, configuration, authorization);
		mContext = context;
	}

	private void showLoadingDialog() {
		// The dialog is built once and reused while it exists. hideLoadingDialog clears it, so the
		// next request builds a new dialog with the current mLoadingDialogText.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mLoadingDialogText);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						cancelRequest();
					}
					// Returning false leaves the key event unconsumed, so the dialog's default
					// Back handling still runs.
					return false;
				}
			});
		}
		mProgressDialog.show();
	}

	private void hideLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Only the first parameter named "output" decides. For [output=json, output=xml] the loop
	 * stops at json and returns false. With no such parameter, or with an empty array, the result
	 * is false.
	 */
	protected boolean isOutputXmlData(HttpParameter[] params) {
		boolean isoutputXml = false;
		HttpParameter httpParam = null;
		for(int i=0,n=params.length; i<n; i++) {
			httpParam = params[i];
			if(httpParam.getName().equals("output")) {
				if(httpParam.getValue().equals("xml")) {
					isoutputXml = true;
				}
				break;
			}
		}
		return isoutputXml;
	}

	/**
	 * A null text is ignored. New text takes effect only when the next dialog is created, not on a
	 * dialog that is already showing.
	 */
	public void setLoadingDialogText(final String loadingDialogText) {
		if (loadingDialogText != null) {
			mLoadingDialogText = loadingDialogText;
		}
	}
	
	/**
	 * Reached from the Back key. cancel(true) also interrupts the background thread if it is still
	 * running the request.
	 */
	private void cancelRequest() {
		if (mDataAsync != null) {
			if(!mDataAsync.isCancelled()) {
				mDataAsync.cancel(true);
			}
			mDataAsync = null;
		}
	}
	
}
