package com.sollara.android.sdk.api.onedeg;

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
 * Runs the requests of a subclass on an AsyncTask and shows a progress dialog while they run.
 */
abstract class CyworldOneDegBase extends XAuthSupportBase {

	/*
	 * ******************** 데이터 처리 thread
	 * ********************
	 */
	protected class DataAsync extends AsyncTask<Integer, Integer, Void> {
		/**
		 * Kept because onPostExecute gets no params and must pass the same ID to
		 * onPostRequestData.
		 */
		protected int mID = 0; // request task ID

		@Override
		protected void onPreExecute() {
			// 요청 처리 시작 전 실행
			super.onPreExecute();
			// onPreExecute runs on the UI thread, and mContext must be able to show a dialog, such
			// as an Activity.
			showLoadingDialog();

		}

		@Override
		protected Void doInBackground(Integer... params) {
			// 요청 처리 시작 후 실행

			mID = params[0]; // request task ID

			// Worker thread: onRequestData may block on network I/O.
			onRequestData(mID);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// 요청 처리 종료 후 콜백
			// 결과값을 반환받을 콜백메소드를 호출

			hideLoadingDialog();
			// The dialog is hidden first, so the listener runs with no dialog shown.
			onPostRequestData(mID);
		}

		@Override
		protected void onCancelled() {
			// 요청 처리 취소될시 실행
			super.onCancelled();
			// A cancelled task skips onPostExecute, so the listener gets no result for it.
			hideLoadingDialog();
		}
	}

	/*
	 * ******************** 멤버 변수 ********************
	 */
	protected Context mContext = null; // android Context

	protected HttpResponse mHttpResponse = null; // Api 요청에 대한 response

	protected HttpParameter mHttpParams[] = null; // Api 요청에 필요한 파라미터
	protected ResultDataType mResultType = ResultDataType.Xml; // Api 요청에
																// 대한 결과물
																// 타입

	protected ProgressDialog mProgressDialog = null;
	// 로딩시 보여줄 ProgressDialog 객체 로딩메시지를 변경키위해 멤버변수로 생성
	protected String mLoadingDialogText = "Loading..."; // 로딩시 보여줄
														// ProgressDialog 메시지

	protected DataAsync mDataAsync = null; // 서버 요청을 AsyncTask 를 사용해서
											// 처리하기 위한 객체

	/*
	 * ******************** 생성자 ********************
	 */
	public CyworldOneDegBase(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}

	public CyworldOneDegBase(Context context, Configuration conf,
			Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}

	/*
	 * ******************** 내부 메소드 ********************
	 */

	private void showLoadingDialog() {
		// A new dialog is built after each hide, so it picks up the current mLoadingDialogText.
		if (mProgressDialog == null) // 기본 인스턴스가 생성되지 않았다면 기본 인스턴스를 생성한다.
		{
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mLoadingDialogText);
			mProgressDialog // ProgressDialog가 떠있을때 사용자 backKey 액션을 처리하기 위한
							// 이벤트 핸들러 등록
					.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) // 사용자 backKey 에
																	// 대한 이벤트 처리
							{
								dialog.dismiss(); // 다이얼로그 종료
								cancelRequest(); // 서버 요청 처리 취소
							}
							// Returning false leaves the default key handling of the dialog in
							// place.
							return false;
						}
					});
		}
		mProgressDialog.show();
	}

	private void hideLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next showLoadingDialog builds a fresh dialog.
			mProgressDialog = null; // 사용완료된 객체는 메모리에서 해제
		}
	}

	/*
	 * ******************** Public 메소드 ********************
	 */
	/*
	 * 메소드명 : setLoadingDialogText 설명 : 로딩시 보여줄 ProgressDialog 의 메시지 변경 호출시 호출한
	 * 시점을 기점으로 이후에 생성되는 ProgressDialog 만 변경된 메시지를 출력
	 */
	public void setLoadingDialogText(String sText) {
		if (sText != null) {
			mLoadingDialogText = sText;
		}
	}

	/*
	 * 메소드명 : cancelRequest 설명 : Nate Api 요청처리를 수행하는 AsyncTask 인스턴스를 취소하고
	 * 참조를 해제한다.
	 */
	private void cancelRequest() {
		if (mDataAsync != null) {
			// cancel(true) interrupts the worker; a blocking request may still finish, but
			// onPostExecute is skipped.
			if (!mDataAsync.isCancelled())
				mDataAsync.cancel(true);
			mDataAsync = null;
		}
	}

	/*
	 * used by inner Method
	 */
	protected abstract void onRequestData(int nID);

	protected abstract void onPreRequestData(int nID);

	protected abstract void onPostRequestData(int nID);
}
