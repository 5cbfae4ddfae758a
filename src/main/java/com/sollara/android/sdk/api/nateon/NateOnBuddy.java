/*
 * Calls three NateOn buddy endpoints: the buddy list, buddy profiles and a buddy request. Each
 * comes in three forms: a blocking call that parses the XML reply into a model, a blocking call
 * that returns the raw XML string, and a listener call. The listener form uses requestData to
 * store the parameters, result type and listener in instance fields and start the base DataAsync
 * with a request ID. On the worker thread onRequestData picks the blocking method by ID and type
 * and saves its return value in a field, and onPostRequestData hands that field to the listener on
 * the UI thread. A second request started on the same object before the first finishes overwrites
 * these shared fields.
 */
package com.sollara.android.sdk.api.nateon;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.common.HttpStatusAlertDialog;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.common.event.ResultEventListener;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;
import com.sollara.android.sdk.api.handler.OpenSDKParser;
import com.sollara.android.sdk.api.nateon.data.BuddyDataList;
import com.sollara.android.sdk.api.nateon.data.BuddyProfileList;
import com.sollara.android.sdk.api.nateon.data.ResponseHeaderData;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

/**
 * 네이트온 친구관리
 * - 네이트온 친구관리 정보 요청 Method
 */
public class NateOnBuddy extends NateOnBase implements NateOnBuddyMethods {

	/**
	 * Request IDs passed to DataAsync.execute and switched on in onRequestData and
	 * onPostRequestData, so each must differ from the others.
	 */
	public static final int NATEON_BUDDY_GET_LIST = 2097153;
	public static final int NATEON_BUDDY_GET_PROFILE = 2097154;
	public static final int NATEON_BUDDY_ADD_FRIEND = 2097155;
	
	private OnNateOnBuddyEventListener mListener 		= null;
	/**
	 * Holds the Xml-mode result of whichever request ran last; all three request IDs share it.
	 */
	private ResultDataString mResultDataString 			= null;
	private ResponseHeaderData mHeaderData 				= null;
	private BuddyProfileList mBuddyProfileDataSet 		= null;
	private BuddyDataList mBuddyDataSet 				= null;

	public NateOnBuddy(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}
	
	public NateOnBuddy(Context context, Configuration conf, Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}
	
	/**
	 * 친구 목록 요청
	 * @param params
	 * @return BuddyDataList(Model)
	 */
	@Override
	public BuddyDataList getBuddyList(HttpParameter[] params) {
		// Returns null when the request throws, gives no response, or gives a 200 reply that
		// parses to no data set. A non-200 reply instead yields a model built from null that
		// carries the status code and the reply body as its error message.
		BuddyDataList buddyList = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_GetBuddyList/v1", params, auth);
			if(mHttpResponse != null) {
				// Only a status equal to HTTP_STATUS_OK is parsed; every other status, including
				// other 2xx codes, takes the error branch.
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser parser = new OpenSDKParser();
					parser.setStartTagName("response");
					parser.addRepeatableElementTag("buddies");
					parser.addHasChildElementTag("buddy");
					
					OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						buddyList = new BuddyDataList(dataSet);
						buddyList.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					// Built from null so callers read the status and error body through the same
					// type they get on success.
					buddyList = new BuddyDataList(null);
					buddyList.setHttpStatusCode(mHttpResponse.getStatusCode());
					buddyList.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			// Any exception, from the network or the parser, is only logged, and the caller
			// receives null.
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return buddyList;
	}
	
	/**
	 * 친구 목록 요청
	 * @param params
	 * @return ResultDataString(XML)
	 */
	@Override
	public ResultDataString getBuddyListXml(HttpParameter[] params) {
		// Same request as getBuddyList, but a 200 body is returned unparsed, so here only the
		// request itself can throw; non-200 replies are wrapped the same way.
		ResultDataString buddyList = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_GetBuddyList/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					buddyList = new ResultDataString(mHttpResponse.asString());
					buddyList.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					buddyList = new ResultDataString(null);
					buddyList.setHttpStatusCode(mHttpResponse.getStatusCode());
					buddyList.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return buddyList;
	}
	
	@Override
	public boolean getBuddyListListener(HttpParameter[] params, ResultDataType resultType, OnNateOnBuddyEventListener l) {
		// A null listener starts no task and returns false, since the result would have nowhere to
		// go.
		if (l != null) {
			requestData(NATEON_BUDDY_GET_LIST, params, resultType, l);
			return true;
		}
		return false;
	}
	
	/**
	 * 친구 상세 정보 요청
	 * @param params
	 * @return BuddyProfileList(Model)
	 */
	@Override
	public BuddyProfileList getBuddyProfiles(HttpParameter[] params) {
		BuddyProfileList buddyDetail = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_GetBuddyProfiles/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser parser = new OpenSDKParser();
					parser.setStartTagName("response");
					parser.addRepeatableElementTag("buddies");
					parser.addHasChildElementTag("buddy");
					// The profiles parser registers groups and group on top of the buddies and
					// buddy setup used for the plain list.
					parser.addRepeatableElementTag("groups");
					parser.addHasChildElementTag("group");
					
					OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						buddyDetail = new BuddyProfileList(dataSet);
						buddyDetail.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					buddyDetail = new BuddyProfileList(null);
					buddyDetail.setHttpStatusCode(mHttpResponse.getStatusCode());
					buddyDetail.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return buddyDetail;
	}
	
	/**
	 * 친구 상세 정보 요청
	 * @param params
	 * @return ResultDataString(XML)
	 */
	@Override
	public ResultDataString getBuddyProfilesXml(HttpParameter[] params) {
		ResultDataString buddyDetail = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_GetBuddyProfiles/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					buddyDetail = new ResultDataString(mHttpResponse.asString());
					buddyDetail.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					buddyDetail = new ResultDataString(null);
					buddyDetail.setHttpStatusCode(mHttpResponse.getStatusCode());
					buddyDetail.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return buddyDetail;
	}
	
	@Override
	public boolean getBuddyProfilesListener(HttpParameter[] params, ResultDataType resultType, OnNateOnBuddyEventListener l) {
		if (l != null) {
			requestData(NATEON_BUDDY_GET_PROFILE, params, resultType, l);
			return true;
		}
		return false;
	}

	/**
	 * 친구 요청
	 * @param params
	 * @return ResponseHeaderData(Model)
	 */
	@Override
	public ResponseHeaderData addBuddy(HttpParameter[] params) {
		ResponseHeaderData headerData = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_RequestBuddy/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser parser = new OpenSDKParser();
					// Only the start tag is set; no repeatable or child-bearing elements are
					// registered for this reply.
					parser.setStartTagName("response");
					
					OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						headerData = new ResponseHeaderData(dataSet);
						headerData.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					headerData = new ResponseHeaderData(null);
					headerData.setHttpStatusCode(mHttpResponse.getStatusCode());
					headerData.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return headerData;
	}

	@Override
	public ResultDataString addBuddyXml(HttpParameter[] params) {
		ResultDataString headerData = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_RequestBuddy/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					headerData = new ResultDataString(mHttpResponse.asString());
					headerData.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					headerData = new ResultDataString(null);
					headerData.setHttpStatusCode(mHttpResponse.getStatusCode());
					headerData.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return headerData;
	}
	
	@Override
	public boolean addBuddyListener(HttpParameter[] params, ResultDataType resultType, OnNateOnBuddyEventListener l) {
		if (l != null) {
			requestData(NATEON_BUDDY_ADD_FRIEND, params, resultType, l);
			return true;
		}
		return false;
	}
	
	/**
	 * requestData
	 * @param nMode (해당 함수 구분용)
	 * @param params
	 * @param resultType
	 * @param l
	 */
	private void requestData(int nMode, HttpParameter[] params, ResultDataType resultType, OnNateOnBuddyEventListener l){
		// These fields are read by onRequestData on the worker thread and by onPostRequestData
		// afterwards, so they must be set before execute.
		mHttpParams = params;
		mResultType = resultType;
		mListener = l;
		mDataAsync = new DataAsync();
		mDataAsync.execute(nMode);
	}
	
	@Override
	protected void onPostRequestData(int id) {
		// Declared as ResponseHeaderData so one variable can hold any of the three model types.
		ResponseHeaderData responseData = null;
		
		// Xml results for every ID come from the one shared string field, so no switch is needed;
		// for DataSet the ID picks the field that onRequestData wrote. Example:
		// getBuddyProfilesListener(p, DataSet, l) runs getBuddyProfiles on the worker thread and
		// stores mBuddyProfileDataSet, and here the NATEON_BUDDY_GET_PROFILE case passes it to l.
		if(mResultType.equals(ResultDataType.Xml)) {
			mListener.onEventResult(id, mResultType, mResultDataString);
		} else if(mResultType.equals(ResultDataType.DataSet)) {
			switch(id) {
			case NATEON_BUDDY_GET_LIST:
				responseData = mBuddyDataSet;
				break;
			case NATEON_BUDDY_GET_PROFILE:
				responseData = mBuddyProfileDataSet;
				break;
			case NATEON_BUDDY_ADD_FRIEND:
				responseData = mHeaderData;
				break;
			}
			// An ID outside the three cases still reaches the listener, with null; a result type
			// other than Xml or DataSet calls the listener not at all.
			mListener.onEventResult(id, mResultType, responseData);
		}
	}

	@Override
	protected void onPreRequestData(int id) {
		
	}

	@Override
	protected void onRequestData(int id) {
		// Runs on the AsyncTask worker thread. A result type other than DataSet or Xml calls
		// nothing and leaves every result field as it was.
		switch(id) {
		case NATEON_BUDDY_GET_LIST:
			if(mResultType.equals(ResultDataType.DataSet)) {
				mBuddyDataSet = getBuddyList(mHttpParams);
			} else if(mResultType.equals(ResultDataType.Xml)) {
				mResultDataString = getBuddyListXml(mHttpParams);
			}
			
			break;
		case NATEON_BUDDY_GET_PROFILE:
			if(mResultType.equals(ResultDataType.DataSet)) {
				mBuddyProfileDataSet = getBuddyProfiles(mHttpParams);
			} else if(mResultType.equals(ResultDataType.Xml)) {
				mResultDataString = getBuddyProfilesXml(mHttpParams);
			}
			break;
		case NATEON_BUDDY_ADD_FRIEND:
			if(mResultType.equals(ResultDataType.DataSet)) {
				mHeaderData = addBuddy(mHttpParams);
			} else if(mResultType.equals(ResultDataType.Xml)) {
				mResultDataString = addBuddyXml(mHttpParams);
			}
			break;
		}
	}

	/**
	 * Adds no methods to ResultEventListener; it gives buddy callbacks their own type in the
	 * listener entry points.
	 */
	public interface OnNateOnBuddyEventListener extends ResultEventListener {}
}
