/*
 * Posts the caller's parameters to a fixed home-info endpoint with the configured authorization.
 * The reply comes back either as a raw string or parsed into CLogMemberInfoData. The two get
 * methods run synchronously. getHomeInfoListener instead stores the params, result type and
 * listener in shared fields and starts a DataAsync. Its background step calls onRequestData to run
 * the matching get method, and its UI-thread step calls onPostRequestData to hand the stored
 * result to the listener.
 */
package com.sollara.android.sdk.api.clog;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.clog.data.CLogMemberInfoData;
import com.sollara.android.sdk.api.common.HttpStatusAlertDialog;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.common.event.ResultEventListener;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;
import com.sollara.android.sdk.api.handler.OpenSDKParser;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

import org.json.JSONObject;

public class CLogCommon extends CLogBase implements CLogCommonMethods {
	/**
	 * Request id passed through DataAsync to route onRequestData and onPostRequestData. Both
	 * switches ignore any other id.
	 */
	public static final int CLOG_COMMON_HOMEINFO = 0x60001;
	
	/**
	 * These fields carry the listener and results of the latest request between the background
	 * step and the UI-thread step. A new request replaces them.
	 */
	private OnCLogCommonResultEventListener mListener = null;
	private ResultDataString mResultDataString = null;
	private CLogMemberInfoData mCLogMemberInfoData = null;
	
	public CLogCommon(Context context, Configuration configuration) {
		super(context, configuration);
		mContext = context;
	}

	public CLogCommon(Context context, Configuration configuration, final Authorization authorization) {
		super(context, configuration, authorization);
		mContext = context;
	}
	
	private void requestData(final int id, final HttpParameter[] params, final ResultDataType dataType, final OnCLogCommonResultEventListener listener) {
		mHttpParams = params;
		mListener = listener;
		mResultType = dataType;
		mDataAsync = new DataAsync();
		mDataAsync.execute(id);
	}

	protected void onPostRequestData(final int id) {
		switch(id) {
			case CLOG_COMMON_HOMEINFO :
				if(mListener != null) {
					HttpStatusData httpStatusData = null;
					// Xml delivers the raw string result and DataSet the parsed object. Any other
					// type delivers null, and a failed request also delivers null.
					if(mResultType.equals(ResultDataType.Xml)) {
						httpStatusData = mResultDataString;
					} else if(mResultType.equals(ResultDataType.DataSet)) {
						httpStatusData = mCLogMemberInfoData;
					}
					mListener.onEventResult(id, mResultType, httpStatusData);
				}
				break;
		}
	}

	protected void onPreRequestData(final int id) {
		
	}
	
	protected void onRequestData(final int id) {
		switch(id) {
			case CLOG_COMMON_HOMEINFO :
				if(mResultType.equals(ResultDataType.Xml)) {
					mResultDataString = getHomeInfoStr(mHttpParams);
				} else if(mResultType.equals(ResultDataType.DataSet)) {
					mCLogMemberInfoData = getHomeInfo(mHttpParams);
				}
				break;
		}
	}

	@Override
	public ResultDataString getHomeInfoStr(HttpParameter[] params) {
		ResultDataString resultData = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/gethomeinfo/v1", params, auth);
			
			if(mHttpResponse != null) {
				// On the OK status the body becomes the data. Any other status yields null data,
				// with the status code and the body kept as the error message. A null response or
				// any exception returns null.
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					resultData = new ResultDataString(mHttpResponse.asString());
					resultData.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					resultData = new ResultDataString(null);
					resultData.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultData.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return resultData;
	}

	@Override
	public CLogMemberInfoData getHomeInfo(HttpParameter[] params) {
		CLogMemberInfoData data = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/gethomeinfo/v1", params, auth);
			
			if(mHttpResponse != null) {
				// The parser is chosen from the request parameters, not from the response. With
				// output=xml the body is parsed as XML starting at its response tag; otherwise it
				// is parsed as JSON. The status code is recorded but not checked, and a parse
				// exception makes the method return null.
				boolean bParam = isOutputXmlData(params);
				if( bParam ) {
					OpenSDKParser parser = new OpenSDKParser();
					parser.setStartTagName("response");
					OpenSDKDataSet openSDKData = parser.parseData(mHttpResponse.asString());
					if(openSDKData != null) {
						data = new CLogMemberInfoData(openSDKData);
						data.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					final JSONObject obj = new JSONObject(mHttpResponse.asString());
					if(obj != null) {
						data = new CLogMemberInfoData(obj);
						data.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return data;
	}

	@Override
	public boolean getHomeInfoListener(HttpParameter[] params, ResultDataType dataType, OnCLogCommonResultEventListener listener) {
		boolean bResult = false;
		// Without a listener nothing is started and false is returned. True means only that the
		// task was started, not that the request succeeded.
		if(listener != null) {
			bResult = true;
			requestData(CLOG_COMMON_HOMEINFO, params, dataType, listener);
		}
		return bResult;
	}
	
	/**
	 * Adds no members of its own; it gives this class's callbacks a distinct type.
	 */
	public interface OnCLogCommonResultEventListener extends ResultEventListener {}
	
}
