/*
 * Runs one request per AsyncTask. onPreExecute shows a progress dialog, and doInBackground passes
 * the command id to the subclass's onRequestData on a worker thread. onPostExecute then hides the
 * dialog and calls onPostRequestData on the UI thread. Subclasses keep the running task in
 * mDataAsync so that the back key on the dialog can cancel it. A cancelled task only hides the
 * dialog and skips the post step.
 */
package com.sollara.android.sdk.api.cyworld;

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

abstract class MinihompyBase extends XAuthSupportBase {

	// 싸이홈피 공통 부분 ID
	protected static final int MINIHOMPY_COMMON_START = 0x10000;

	protected Context mContext = null;
	protected HttpResponse mHttpResponse = null;
	protected HttpParameter[] mHttpParams = null;
	protected ResultDataType mResultType = ResultDataType.Xml;
	protected ProgressDialog mProgressDialog = null;
	/**
	 * This text is read only when a new dialog is built, so a change takes effect on the next
	 * request, not on a dialog already showing.
	 */
	protected String mLoadingDialogText = "Loading...";
	protected DataAsync mDataAsync = null;

	public MinihompyBase(Context context, Configuration conf, Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}

	public MinihompyBase(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}

	/**
	 * mID keeps the id from doInBackground so that onPostExecute, which receives no id, can pass
	 * it on.
	 */
	protected class DataAsync extends AsyncTask<Integer, Integer, Void> {
		protected int mID = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The id must be the first execute argument; calling execute with no arguments throws
			// ArrayIndexOutOfBoundsException.
			mID = params[0];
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
			hideLoadingDialog();
		}
	}

	private void showLoadingDialog() {
		// An existing dialog is reused, and hideLoadingDialog nulls the field so the next request
		// builds a fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mLoadingDialogText);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 취소 버튼을 누를 경우 처리
						dialog.dismiss();
						cancelRequest();
					}
					// Returning false leaves the key event unconsumed, even after the cancel.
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

	public void setLoadingDialogText(String sText) {
		if (sText != null)
			mLoadingDialogText = sText;
	}

	private void cancelRequest() {
		// 취소 처리 추가
		if (mDataAsync != null) {
			if (!mDataAsync.isCancelled()) {
				// cancel(true) may interrupt the worker thread, and onCancelled then runs instead
				// of onPostExecute.
				mDataAsync.cancel(true); // subthread 중지
			}
			mDataAsync = null;
		}
	}

	protected abstract void onPreRequestData(int id);

	// doInBackground() 에서 처리
	protected abstract void onRequestData(int id);

	protected abstract void onPostRequestData(int id); // doInBackground() 후에 처리 함수
}
