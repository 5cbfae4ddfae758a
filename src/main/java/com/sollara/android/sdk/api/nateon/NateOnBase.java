/*
 * Runs one NateOn API call off the UI thread behind a progress dialog, for the request classes
 * that extend this one. A subclass stores its parameters and result type in the protected fields,
 * then creates a DataAsync and executes it with a request ID. The task shows the dialog, calls
 * onRequestData(id) on the worker thread, then hides the dialog and calls onPostRequestData(id) on
 * the UI thread. Pressing back while the dialog is up dismisses it and cancels the task;
 * onCancelled then hides the dialog and onPostRequestData is not reached.
 */
package com.sollara.android.sdk.api.nateon;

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

/**
 * @description 
 *				네이트온 기본 클래스
 *				in/out 파라메터 및 프로그레스바 및 AsyncTask를 이용하여 쓰레드 동작 처리 기본 소스 
 */
abstract class NateOnBase extends XAuthSupportBase {
	
	protected Context mContext 					= null;
	protected HttpResponse mHttpResponse 		= null;
	protected HttpParameter[] mHttpParams 		= null;
	/**
	 * Defaults to Xml; subclasses overwrite it for each request and read it again after the call
	 * to choose which stored result to deliver.
	 */
	protected ResultDataType mResultType 		= ResultDataType.Xml;
	protected ProgressDialog mProgressDialog 	= null;
	protected String mLoadingDialogText 		= "Loading...";
	/**
	 * The task now running, kept so the back-key handler can cancel it; cancelRequest resets it to
	 * null.
	 */
	protected DataAsync mDataAsync				= null;
	
	public NateOnBase(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}
	
	public NateOnBase(Context context, Configuration conf, Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}
	
	/**
	 * @return void
	 * @description ProgressDialog를 보여준다.
	 */
	private void showLoadingDialog() {
		// The dialog is built once and reused until hideLoadingDialog drops it, so text from
		// setLoadingDialogText only appears on a dialog built after that call.
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mLoadingDialogText);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						cancelRequest();
					}
					// Returns false for every key, back included, so the dialog's default key
					// handling still runs.
					return false;
				}
			});
		}
		mProgressDialog.show();
	}
	
	/**
	 * @return void
	 * @description ProgressDialog를 숨긴다.
	 */
	private void hideLoadingDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next showLoadingDialog builds a new dialog with the current text.
			mProgressDialog = null;
		}
	}
	
	/**
	 * @return void
	 * @param String
	 * @description ProgressDialog 에 보여질 text 변경
	 */
	public void setLoadingDialogText(String sText) {
		// A null text is ignored and the previous text, "Loading..." by default, stays.
		if(sText != null) {
			mLoadingDialogText = sText;
		}
	}
	
	/**
	 * @return void
	 * @description Thread를 cancel 한다.
	 */
	private void cancelRequest() {
		if(mDataAsync != null) {
			if(!mDataAsync.isCancelled()) {
				// cancel(true) may interrupt the worker thread, and AsyncTask then calls
				// onCancelled instead of onPostExecute.
				mDataAsync.cancel(true);
			}
			mDataAsync = null;
		}
	}
	
	protected class DataAsync extends AsyncTask<Integer, Integer, Void> {
		protected int mID = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			// Only the first argument is read; subclasses pass exactly one request ID to execute.
			mID = params[0].intValue();
			
			onRequestData(mID);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideLoadingDialog();
			
			onPostRequestData(mID);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Hides the dialog without calling onPostRequestData, so a cancelled request gives the
			// listener no callback.
			hideLoadingDialog();
		}
	}
	
	protected abstract void onPreRequestData(final int id);
	protected abstract void onRequestData(final int id);
	protected abstract void onPostRequestData(final int id);
}
