/*
 * Calls two read-only endpoints, folder list and menu-open settings, either synchronously or
 * through the base class's AsyncTask. Each synchronous call POSTs to the SSL prefix joined with an
 * endpoint path. It returns null when no response arrives or something throws, an empty result
 * with the status and body on a non-200 status, and otherwise a parsed object or the raw body. The
 * listener variants store their inputs in shared fields, onRequestData runs the matching call on
 * the worker thread, and onPostRequestData passes the stored result to the listener.
 */
package com.sollara.android.sdk.api.cyworld;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.common.HttpStatusAlertDialog;
import com.sollara.android.sdk.api.common.NSDKConstants;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.common.event.ResultEventListener;
import com.sollara.android.sdk.api.cyworld.data.FolderItemList;
import com.sollara.android.sdk.api.cyworld.data.MenuOpenData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;
import com.sollara.android.sdk.api.handler.OpenSDKParser;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

/**
 	* 싸이 미니홈피 공통 API
 	*/
public class MinihompyCommon extends MinihompyBase implements MinihompyCommonMethods {

	//<---------------------------- 이벤트 리스너 --------------------------------->
	/**
	 * 공통 sdk 이벤트 리스너
	 */
	public interface OnMinihompyCommonResultEventListener extends ResultEventListener{}
	//<---------------------------- 이벤트 리스너 --------------------------------->

	
	//<---------------------------- 싸이 공통 API Command ID --------------------------------->
	// 미니홈피 폴더 리스트 조회
	public static final int CYWORLD_MINIHOMPY_COMMON_FOLDER_LIST = MINIHOMPY_COMMON_START + 1;
	// 미니홈피 메뉴오픈 조회
	public static final int CYWORLD_MINIHOMPY_COMMON_MENU_OPEN = MINIHOMPY_COMMON_START + 2;
	//<---------------------------- 싸이 공통 API Command ID --------------------------------->

	private OnMinihompyCommonResultEventListener mListener = null; // 이벤트 리스너
	/**
	 * onRequestData writes this field and onPostRequestData reads it, so it holds the result of
	 * the latest request.
	 */
	private FolderItemList mFolderDataSet = null; // 폴더 정보
	private MenuOpenData mMenuOpenData = null; // 메뉴 정보
	/**
	 * Both commands use this field whenever the result type is not DataSet.
	 */
	private ResultDataString mStringResultData = null; // 스트링 결과값 정보

	public MinihompyCommon(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}
	
	public MinihompyCommon(Context context, Configuration conf, Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}

	
	//<---------------------------- 싸이 폴더 API --------------------------------->
	/**
	 * 싸이홈피 폴더 조회
	 * @param httpParams 요청 파라메터
	 * @return 폴더 정보
	 */
	@Override
	public FolderItemList retrieveFolderList(HttpParameter[] httpParams) {
		FolderItemList mResult = null;
		
		try {
			// Any exception here or during parsing goes to the catch below, which logs it and
			// leaves the result null.
			mHttpResponse = http.request(RequestMethod.POST, NSDKConstants.URL_PREFIX_SSL + NSDKConstants.URL_RetrieveFolderList, httpParams, auth);
			
			if(mHttpResponse != null){
				// Only 200 counts as success; 204 or any other code takes the error branch.
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser parser = new OpenSDKParser();
					// These tag settings tell the parser where the folder list starts, which tag
					// repeats and which tag has children.
					parser.setStartTagName("ArrayOfFolder");
					parser.addRepeatableElementTag("ArrayOfFolder");
					parser.addHasChildElementTag("Folder");
					OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
					// A null data set leaves the result null even on status 200, so callers see
					// the same value as for a missing response.
					if(dataSet != null){
						mResult = new FolderItemList(dataSet);
						mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else{
					// The empty object still carries the status and body, which lets callers tell
					// a server error from a request that returned null.
					mResult = new FolderItemList(null);
					mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
					mResult.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e(NSDKConstants.NSDK_TAG, e.toString());
		}
		
		return mResult;
	}

	/**
	 * 싸이홈피 폴더 조회
	 * @param httpParams 요청 파라메터
	 * @return 폴더 정보(xml)
	 */
	@Override
	public ResultDataString retrieveFolderListXml(HttpParameter[] httpParams) {
		ResultDataString mResult = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, NSDKConstants.URL_PREFIX_SSL + NSDKConstants.URL_RetrieveFolderList, httpParams, auth);
			
			if(mHttpResponse != null){
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					// The body is returned unparsed, so the caller handles the XML itself.
					mResult = new ResultDataString(mHttpResponse.asString());
					mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else{
					mResult = new ResultDataString(null);
					mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
					mResult.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e(NSDKConstants.NSDK_TAG, e.toString());
		}
		
		return mResult;
	}

	/**
	 * 싸이홈피 폴더 조회 리스너
	 * @param httpParams 요청 파라메터
	 * @param listener 결과값 처리 리스너
	 * @return 요청 시작 여부
	 */
	@Override
	public boolean retrieveFolderListListener(HttpParameter[] httpParams, ResultDataType resultType, OnMinihompyCommonResultEventListener listener){
		boolean bSuccess = false;
		
		// With no listener nothing starts and false is returned; true only means the task was
		// queued, not that the request succeeded.
		if(listener != null){
			requestData(CYWORLD_MINIHOMPY_COMMON_FOLDER_LIST, httpParams, resultType, listener);
			bSuccess = true;
		}
		
		return bSuccess;
	}
	//<---------------------------- 싸이 폴더 API --------------------------------->
	
	
	//<---------------------------- 싸이 메뉴 API --------------------------------->
	/**
	 * 싸이홈피 메뉴 조회
	 * @param httpParams 요청 파라메터
	 * @return 메뉴 정보
	 */
	@Override
	public MenuOpenData retrieveMenuOpen(HttpParameter[] httpParams) {
		MenuOpenData mResult = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, NSDKConstants.URL_PREFIX_SSL + NSDKConstants.URL_RetrieveMenuOpen, httpParams, auth);
			
			if(mHttpResponse != null){
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser parser = new OpenSDKParser();
					// Unlike the folder parser, this one sets only the root tag MenuOpenType, with
					// no repeatable or child tags.
					parser.setStartTagName("MenuOpenType");
					OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
					if(dataSet != null){
						mResult = new MenuOpenData(dataSet);
						mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else{
					mResult = new MenuOpenData(null);
					mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
					mResult.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e(NSDKConstants.NSDK_TAG, e.toString());
		}
		
		return mResult;
	}

	/**
	 * 싸이홈피 메뉴 조회
	 * @param httpParams 요청 파라메터
	 * @return 메뉴 정보(xml)
	 */
	@Override
	public ResultDataString retrieveMenuOpenXml(HttpParameter[] httpParams) {
		ResultDataString mResult = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, NSDKConstants.URL_PREFIX_SSL + NSDKConstants.URL_RetrieveMenuOpen, httpParams, auth);
			
			if(mHttpResponse != null){
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					mResult = new ResultDataString(mHttpResponse.asString());
					mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else{
					// Same error shape as retrieveFolderListXml: null string, status code, and the
					// body as the message.
					mResult = new ResultDataString(null);
					mResult.setHttpStatusCode(mHttpResponse.getStatusCode());
					mResult.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e(NSDKConstants.NSDK_TAG, e.toString());
		}
		
		return mResult;
	}

	/**
	 * 싸이홈피 메뉴 조회 리스너
	 * @param httpParams 요청 파라메터
	 * @param listener 결과값 처리 리스너
	 * @return 요청 시작 여부
	 */
	@Override
	public boolean retrieveMenuOpenListener(HttpParameter[] httpParams, ResultDataType resultType, OnMinihompyCommonResultEventListener listener){
		boolean bSuccess = false;
		
		if(listener != null){
			requestData(CYWORLD_MINIHOMPY_COMMON_MENU_OPEN, httpParams, resultType, listener);
			bSuccess = true;
		}
		
		return bSuccess;
	}
	//<---------------------------- 싸이 메뉴 API --------------------------------->

	
	private void requestData(int nMode, HttpParameter[] httpParams, ResultDataType resultType, OnMinihompyCommonResultEventListener listener){
		// These fields are read back later on the worker and UI threads, so a second request
		// started before the first finishes replaces them for both.
		mHttpParams = httpParams;
		mListener = listener;
		mResultType = resultType;

		mDataAsync = new DataAsync();
		// The command id becomes params[0] in DataAsync.doInBackground.
		mDataAsync.execute(nMode);
	}

	
	@Override
	protected void onPreRequestData(int id) {
		 
		
	}
	

	@Override
	protected void onRequestData(int id) {
		 switch(id){
	 	case CYWORLD_MINIHOMPY_COMMON_FOLDER_LIST:
		 	// Only DataSet gets a parsed result; Xml and json both fetch the raw string.
		 	if( mResultType == ResultDataType.DataSet)
		 		mFolderDataSet = retrieveFolderList(mHttpParams);
		 	else
		 		mStringResultData = retrieveFolderListXml(mHttpParams);
	 		break;
	 	case CYWORLD_MINIHOMPY_COMMON_MENU_OPEN:
	 		if( mResultType == ResultDataType.DataSet)
	 			mMenuOpenData = retrieveMenuOpen(mHttpParams);
	 		else
	 			mStringResultData = retrieveMenuOpenXml(mHttpParams);
	 		break;
	 }
	}

	@Override
	protected void onPostRequestData(int id) {
		// This runs on the UI thread from onPostExecute, and without a listener the result is
		// dropped.
		if(mListener != null){
			HttpStatusData resultData = null;
			
			// This is the same test as in onRequestData, so the field read here matches the one
			// written there.
			if( mResultType != ResultDataType.DataSet){
				resultData = mStringResultData;
			}
			else
			{
				// An id other than the two commands leaves resultData null.
				switch(id){
			 	case CYWORLD_MINIHOMPY_COMMON_FOLDER_LIST:
			 		resultData = mFolderDataSet;
			 		break;
			 	case CYWORLD_MINIHOMPY_COMMON_MENU_OPEN:
			 		resultData = mMenuOpenData;
			 		break;
				}
			}
			
			// resultData is null when no response arrived or an exception was caught, so the
			// listener has to check for it.
			mListener.onEventResult(id, mResultType, resultData);
		}
	}

}
