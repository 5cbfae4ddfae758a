/*
 * Sends three authenticated POST requests and turns each reply into either a parsed data-set
 * wrapper or the raw XML string. Each request has synchronous methods that run on the calling
 * thread, plus a Listener method that records the result type and listener and then starts a
 * DataAsync task from the base class. That task calls onRequestData on its background thread,
 * which dispatches by request ID to a synchronous method and stores the result in a field.
 * Afterwards it calls onPostRequestData, which hands that stored field to the listener. The fields
 * mHttpResponse, mHttpParams, mResultType and mListener are shared by every request made through
 * one instance.
 */
package com.sollara.android.sdk.api.onedeg;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.common.HttpStatusAlertDialog;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.common.event.ResultEventListener;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;
import com.sollara.android.sdk.api.handler.OpenSDKParser;
import com.sollara.android.sdk.api.onedeg.data.CyProfileDataList;
import com.sollara.android.sdk.api.onedeg.data.OneDegDataList;
import com.sollara.android.sdk.api.onedeg.data.OneDegIdDataList;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

/*
 * API : CyworldOneDegList, CyworldMemberProfile
 */
public class CyworldOneDeg extends CyworldOneDegBase implements
		CyworldOneDegMethods {
	// 요청 타입의 구분 번호
	public static final int CYWORLD_ONE_DEG_LIST = 5242882;
	/**
	 * Request IDs are passed to DataAsync and used as case labels in onRequestData and
	 * onPostRequestData, so each one must stay distinct.
	 */
	public static final int CYWORLD_ONE_DEG_LIST_IDS = 5242881;
	public static final int CYWORLD_ONE_DEG_MEMBER_PROFILE = 5242883;

	/*
	 * ******************** 멤버 변수 ********************
	 */
	private OnCyworldOneDegResultEventListener mListener = null;

	/**
	 * These fields hold the result of the latest background request: one per parsed type, plus one
	 * raw string shared by all three Xml requests. onRequestData writes them on the background
	 * thread and onPostRequestData reads them for the callback.
	 */
	private ResultDataString mResultDataString = null;
	private OneDegIdDataList mOneDegIdDataList = null;
	private OneDegDataList mOneDegDataList = null;
	private CyProfileDataList mCyProfileDataList = null;


	/*
	 * ******************** 이벤트 리스너 타입 ********************
	 */
	public interface OnCyworldOneDegResultEventListener extends
			ResultEventListener {
	}

	/*
	 * ******************** 생성자 ********************
	 */
	public CyworldOneDeg(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}

	public CyworldOneDeg(Context context, Configuration conf,
			Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}

	/*
	 * override Method
	 */
	@Override
	protected void onRequestData(int nID) {
		// Runs on DataAsync's background thread. Only the DataSet and Xml result types are
		// handled; for any other type no field is written for this ID.
		switch (nID) {
		case CYWORLD_ONE_DEG_LIST_IDS: {
			if (mResultType.equals(ResultDataType.DataSet)) {
				// DataSet 타입의 결과물로 요청
				mOneDegIdDataList = retrieveOneDegListIds();
			} else if (mResultType.equals(ResultDataType.Xml)) {
				// Xml 타입의 결과물로 요청
				mResultDataString = retrieveOneDegListIdsXml();
			}
		}
			break;
		case CYWORLD_ONE_DEG_LIST: {
			if (mResultType.equals(ResultDataType.DataSet)) {
				// DataSet 타입의 결과물로 요청
				mOneDegDataList = retrieveOneDegList();
			} else if (mResultType.equals(ResultDataType.Xml)) {
				// Xml 타입의 결과물로 요청
				mResultDataString = retrieveOneDegListXml();
			}
		}
			break;
		case CYWORLD_ONE_DEG_MEMBER_PROFILE: {
			// The profile request is the only one that sends parameters, taken from mHttpParams as
			// last set by requestData.
			if (mResultType.equals(ResultDataType.DataSet)) {
				// DataSet 타입의 결과물로 요청
				mCyProfileDataList = retrieveMemberProfile(mHttpParams);
			} else if (mResultType.equals(ResultDataType.Xml)) {
				// Xml 타입의 결과물로 요청
				mResultDataString = retrieveMemberProfileXml(mHttpParams);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPreRequestData(int nID) {
	}

	@Override
	protected void onPostRequestData(int nID) {
		// Runs after DataAsync's onPostExecute has hidden the loading dialog; with no listener,
		// the stored result is not reported.
		if (mListener != null) {
			HttpStatusData oHttpStatusData = null;
			// Xml requests for all three IDs share mResultDataString; any result type other than
			// Xml is read from the typed field for nID.
			if (mResultType == ResultDataType.Xml)
				oHttpStatusData = mResultDataString;
			else {
				// An ID outside the three cases leaves oHttpStatusData null.
				switch (nID) {
				case CYWORLD_ONE_DEG_LIST_IDS:
					oHttpStatusData = mOneDegIdDataList;
					break;
				case CYWORLD_ONE_DEG_LIST:
					oHttpStatusData = mOneDegDataList;
					break;
				case CYWORLD_ONE_DEG_MEMBER_PROFILE:
					oHttpStatusData = mCyProfileDataList;
					break;
				}
			}
			// The listener also receives null when the synchronous call returned null, for example
			// after a null response or a caught exception.
			mListener.onEventResult(nID, mResultType, oHttpStatusData);
		}
	}

	/*
	 * ******************** 내부 메소드 ********************
	 */
	private void requestData(int nMode, HttpParameter params[],
			ResultDataType resultType, OnCyworldOneDegResultEventListener listener) {
		// With null, the previous parameters remain, so retrieveMemberProfileListener(null, ...)
		// resends the last profile parameters.
		if (params != null) // 파라미터가 주어진 경우에만 요청 파라미터를 교체
			mHttpParams = params;
		// Both fields are shared, so starting another request before this one finishes replaces
		// the listener and result type that this one's callback will use.
		mResultType = resultType;
		mListener = listener;
		// A new task is needed each time because an AsyncTask instance can be executed only once.
		// The reference is kept so the base class can cancel the task when the back key is pressed
		// on the loading dialog.
		mDataAsync = new DataAsync();
		mDataAsync.execute(nMode); // DataAsync 에 요청타입을 설정하여 AsyncTask 실행
	}

	/*
	 * implement Method
	 */
	/*
	 * 메소드명 : retrieveOneDegListIds, retrieveOneDegListIdsXml
	 * 설명 : 1촌 멤버 아이디 목록을 결과값을 OneDegIdDataList,
	 * ResultDataString 타입으로 반환하는 메소드
	 */
	@Override
	public OneDegIdDataList retrieveOneDegListIds() {
		OneDegIdDataList oOneDegIdDataList = null;
		try {
			// Runs the request on the calling thread without parameters, using the inherited http
			// and auth, and overwrites the shared mHttpResponse.
			mHttpResponse = http.request(
					RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveOnedegListIds/v1",
					null, auth);
			// A null response leaves the result null.
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) { // 성공시 처리
	              	// Configures the parser with this reply's root and element tag names before
	              	// parsing the body.
	              	OpenSDKParser oParser = new OpenSDKParser();

	               	oParser.setStartTagName("ArrayOfstring");
	                oParser.addRepeatableElementTag("ArrayOfstring");
	                oParser.addHasChildElementTag("string");
	                oParser.setTagRepeatOne("string");
	                OpenSDKDataSet oDataSet = oParser.parseData(mHttpResponse.asString());
					// If parsing yields no data set, null is returned even though the status was
					// OK.
					if (oDataSet != null) {
						oOneDegIdDataList = new OneDegIdDataList(oDataSet);
						oOneDegIdDataList.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {// 실패시 처리
					// On a non-OK status, a wrapper with no data set still carries the status code
					// and the response body as its error message. Callers can use this to tell a
					// server error apart from null, which means no response or an exception.
					oOneDegIdDataList = new OneDegIdDataList(null);
					oOneDegIdDataList.setHttpStatusCode(mHttpResponse.getStatusCode());
					oOneDegIdDataList.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			// Any exception from the request or from parsing is logged and swallowed. The method
			// then returns whatever was assigned before the exception, which is null unless the
			// wrapper had already been created.
			Log.e("Nate OpenSDK", e.toString());
		}
		return oOneDegIdDataList;
	}

	@Override
	public ResultDataString retrieveOneDegListIdsXml() {
		ResultDataString oDataString = null;
		try {
			mHttpResponse = http.request(
					RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveOnedegListIds/v1",
					null, auth);
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) { // 성공시 처리
					oDataString = new ResultDataString(mHttpResponse.asString());
					oDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {// 실패시 처리
					// Failure is handled the same way as in the parsed variant: no data, and the
					// status code plus the body as the error message.
					oDataString = new ResultDataString(null);
					oDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
					oDataString.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return oDataString;
	}

	@Override
	public boolean retrieveOneDegListIdsListener(ResultDataType resultType,
			OnCyworldOneDegResultEventListener listener) {
		// true means only that a task was started; the outcome arrives later through the listener.
		boolean bSuccess = false;

		if (listener != null) {
			requestData(CYWORLD_ONE_DEG_LIST_IDS, null, resultType, listener);
			bSuccess = true;
		}

		return bSuccess;
	}

	/*
	 * 메소드명 : retrieveOneDegList, retrieveOneDegListXml
	 * 설명 : 1촌 멤버 목록을 결과값을 OneDegDataList, ResultDataString 타입으로
	 * 반환하는 메소드. API 요청 후 리턴된 값을 HttpResponse 타입으로 받은 다음
	 * 결과값을 각 타입에 맞게 데이터를 생성해서 반환한다.
	 */
	@Override
	public OneDegDataList retrieveOneDegList() {
		// Follows the same flow as retrieveOneDegListIds, but against the list endpoint and with a
		// different element layout.
		OneDegDataList oOneDegDataList = null;
		try {
			mHttpResponse = http.request(
					RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveOnedegList/v1",
					null, auth);
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) { // 성공시 처리
	               	OpenSDKParser oParser = new OpenSDKParser();

	               	// Unlike the ID list, this layout has no setTagRepeatOne call; the parser gets
	               	// only the root and its OneDegEntity children.
	               	oParser.setStartTagName("ArrayOfOneDegEntity");
	                oParser.addRepeatableElementTag("ArrayOfOneDegEntity");
	                oParser.addHasChildElementTag("OneDegEntity");
	                OpenSDKDataSet oDataSet = oParser.parseData(mHttpResponse.asString());
					if (oDataSet != null) {
						oOneDegDataList = new OneDegDataList(oDataSet);
						oOneDegDataList.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {// 실패시 처리
					oOneDegDataList = new OneDegDataList(null);
					oOneDegDataList.setHttpStatusCode(mHttpResponse.getStatusCode());
					oOneDegDataList.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return oOneDegDataList;
	}

	@Override
	public ResultDataString retrieveOneDegListXml() {
		// Raw-string counterpart of retrieveOneDegList; the OK body is returned unparsed.
		ResultDataString oDataString = null;
		try {
			mHttpResponse = http.request(
					RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveOnedegList/v1",
					null, auth);
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) { // 성공시 처리
					oDataString = new ResultDataString(mHttpResponse.asString());
					oDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {// 실패시 처리
					oDataString = new ResultDataString(null);
					oDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
					oDataString.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return oDataString;
	}

	@Override
	public boolean retrieveOneDegListListener(ResultDataType resultType,
			OnCyworldOneDegResultEventListener listener) {
		boolean bSuccess = false;

		if (listener != null) {
			requestData(CYWORLD_ONE_DEG_LIST, null, resultType, listener);
			bSuccess = true;
		}

		return bSuccess;
	}

	/*
	 * 메소드명 : retrieveMemberProfile, retrieveMemberProfileXml
	 * 설명 : 1촌 멤버 개별 프로필을 결과값을 CyProfileDataList, ResultDataString
	 * 타입으로 반환하는 메소드. API 요청 후 리턴된 값을 HttpResponse 타입으로 받은 다음
	 * 결과값을 각 타입에 맞게 데이터를 생성해서 반환한다.
	 */
	@Override
	public CyProfileDataList retrieveMemberProfile(HttpParameter params[]) {
		CyProfileDataList oCyProfileDataList = null;
		try {
			// This is the only request that forwards caller parameters; params may be null, and it
			// is passed to http.request as it is.
			mHttpResponse = http.request(
					RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMemProfile/v1",
					params, auth);
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) { // 성공시 처리
	               	OpenSDKParser oParser = new OpenSDKParser();

	               	oParser.setStartTagName("ArrayOfCyProfile");
	                oParser.addRepeatableElementTag("ArrayOfCyProfile");
	                oParser.addHasChildElementTag("CyProfile");
	                // Besides the CyProfile entries, the nested interests element is registered
	                // with string children, using the same string settings as the ID list.
	                oParser.addRepeatableElementTag("interests");
	                oParser.addHasChildElementTag("string");
	                oParser.setTagRepeatOne("string");
	                
	                OpenSDKDataSet oDataSet = oParser.parseData(mHttpResponse.asString());
					if (oDataSet != null) {
						oCyProfileDataList = new CyProfileDataList(oDataSet);
						oCyProfileDataList.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {// 실패시 처리
					oCyProfileDataList = new CyProfileDataList(null);
					oCyProfileDataList.setHttpStatusCode(mHttpResponse.getStatusCode());
					oCyProfileDataList.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return oCyProfileDataList;
	}

	@Override
	public ResultDataString retrieveMemberProfileXml(HttpParameter params[]) {
		ResultDataString oDataString = null;
		try {
			// Raw-string counterpart of retrieveMemberProfile, sent with the same parameters.
			mHttpResponse = http.request(
					RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMemProfile/v1",
					params, auth);
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) { // 성공시 처리
					oDataString = new ResultDataString(mHttpResponse.asString());
					oDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {// 실패시 처리
					oDataString = new ResultDataString(null);
					oDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
					oDataString.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return oDataString;
	}

	@Override
	public boolean retrieveMemberProfileListener(HttpParameter params[],
			ResultDataType resultType, OnCyworldOneDegResultEventListener listener) {
		boolean bSuccess = false;

		// Unlike the other Listener methods, this one stores params for the background call; null
		// reuses the previous array.
		if (listener != null) {
			requestData(CYWORLD_ONE_DEG_MEMBER_PROFILE, params, resultType,
					listener);
			bSuccess = true;
		}

		return bSuccess;
	}
}
