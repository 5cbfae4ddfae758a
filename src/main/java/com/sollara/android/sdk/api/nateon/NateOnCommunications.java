/*
 * Sends NateOn notes and mail through two endpoints. Each is offered as a blocking call parsed
 * into a model, a blocking call returning the raw XML, and a listener call. The listener call
 * stores its inputs in instance fields and starts the base DataAsync with a request ID. On the
 * worker thread onRequestData runs the blocking call chosen by ID and result type and saves the
 * result, and onPostRequestData delivers that saved result to the listener on the UI thread. The
 * note reply is parsed with receiver entries, while the mail reply is parsed into a header-only
 * ResponseHeaderData.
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
import com.sollara.android.sdk.api.nateon.data.ResponseHeaderData;
import com.sollara.android.sdk.api.nateon.data.SendNoteData;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

/**
 * 네이트온 쪽지 / 메일 보내기
 */
public class NateOnCommunications extends NateOnBase implements NateOnCommunicationsMethods {
	
	/**
	 * Request IDs passed to DataAsync.execute and matched in both switches below, so the two must
	 * differ.
	 */
	public static final int NATEON_COMMUNICATIONS_SEND_NOTE = 3145729;
	public static final int NATEON_COMMUNICATIONS_SEND_MAIL = 3145730;
	
	private OnNateOnCommunicationsEventListener mListener 	= null;
	private ResponseHeaderData mHeaderData 					= null;
	private SendNoteData mSendNoteDataSet					= null;
	/**
	 * Xml-mode result of the last request, shared by notes and mail.
	 */
	private ResultDataString mResultDataString 				= null;
	
	public NateOnCommunications(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}
	
	public NateOnCommunications(Context context, Configuration conf, Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}
	
	/**
	 * 쪽지 보내기 요청
	 * @param params
	 * @return SendNoteData(Model)
	 */
	@Override
	public SendNoteData sendNote(HttpParameter[] params) {
		// Returns null when the request throws, gives no response, or gives a 200 reply that
		// parses to no data set; a non-200 reply yields a SendNoteData built from null carrying
		// the status and the reply body as its error message.
		SendNoteData callData = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250060/nateon_SendNote/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser parser = new OpenSDKParser();
					parser.setStartTagName("response");
					// Beyond registering receivers as repeatable and receiver as having children,
					// setTagRepeatOne is also applied to receiver, a setting no other parser in
					// these classes uses.
					parser.addRepeatableElementTag("receivers");
					parser.addHasChildElementTag("receiver");
					parser.setTagRepeatOne("receiver");
					
					OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						callData = new SendNoteData(dataSet);
						callData.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					callData = new SendNoteData(null);
					callData.setHttpStatusCode(mHttpResponse.getStatusCode());
					callData.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged, so the caller cannot tell a thrown error from a missing
			// response; both give null.
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return callData;
	}
	
	/**
	 * 쪽지 보내기 요청
	 * @param params
	 * @return ResultDataString(XML)
	 */
	@Override
	public ResultDataString sendNoteXml(HttpParameter[] params) {
		// Same request as sendNote, but a 200 body is returned as the raw string, with no parsing.
		ResultDataString callData = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/ON/250060/nateon_SendNote/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					callData = new ResultDataString(mHttpResponse.asString());
					callData.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					callData = new ResultDataString(null);
					callData.setHttpStatusCode(mHttpResponse.getStatusCode());
					callData.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return callData;
	}
	
	/**
	 * sendNoteListener
	 * @param HttpParameter parameter
	 * @return boolean result
	 */
	@Override
	public boolean sendNoteListener(HttpParameter[] params, ResultDataType resultType, OnNateOnCommunicationsEventListener l) {
		// A null listener starts no task and returns false.
		if(l != null) {
			requestData(NATEON_COMMUNICATIONS_SEND_NOTE, params, resultType, l);
			return true;
		}
		return false;
	}
	
	/**
	 * 메일 전송
	 * @param params
	 * @return ResponseHeaderData(Model)
	 */
	@Override
	public ResponseHeaderData sendMail(HttpParameter[] params) {
		ResponseHeaderData callData = null;
		try {
			// Mail is posted to a different service path from the note and buddy calls.
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/SendMailRestApi/ON/250040/nateon_msgsend/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser parser = new OpenSDKParser();
					// Only the start tag is set, since the mail reply is read into a
					// ResponseHeaderData with no repeating elements.
					parser.setStartTagName("response");
					
					OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						callData = new ResponseHeaderData(dataSet);
						callData.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					callData = new ResponseHeaderData(null);
					callData.setHttpStatusCode(mHttpResponse.getStatusCode());
					callData.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return callData;
	}
	
	/**
	 * 메일 전송
	 * @param params
	 * @return ResultDataString(XML)
	 */
	@Override
	public ResultDataString sendMailXml(HttpParameter[] params) {
		ResultDataString callData = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/SendMailRestApi/ON/250040/nateon_msgsend/v1", params, auth);
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					callData = new ResultDataString(mHttpResponse.asString());
					callData.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					callData = new ResultDataString(null);
					callData.setHttpStatusCode(mHttpResponse.getStatusCode());
					callData.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return callData;
	}
	
	/**
	 * sendMailListener
	 * @param HttpParameter parameter
	 * @return boolean result
	 */
	@Override
	public boolean sendMailListener(HttpParameter[] params, ResultDataType resultType, OnNateOnCommunicationsEventListener l) {
		if(l != null) {
			requestData(NATEON_COMMUNICATIONS_SEND_MAIL, params, resultType, l);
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
	private void requestData(int nMode, HttpParameter[] params, ResultDataType resultType, OnNateOnCommunicationsEventListener l){
		// Set before execute because the worker thread reads mHttpParams and mResultType, and the
		// UI thread reads mResultType and mListener after the call.
		mHttpParams = params;
		mResultType = resultType;
		mListener = l;
		mDataAsync = new DataAsync();
		mDataAsync.execute(nMode);
	}

	@Override
	protected void onPreRequestData(int id) {

	}

	@Override
	protected void onRequestData(int id) {
		// Runs on the worker thread; a result type other than DataSet or Xml runs no request and
		// leaves the stored results unchanged.
		switch(id) {
		case NATEON_COMMUNICATIONS_SEND_NOTE:
			if(mResultType.equals(ResultDataType.DataSet)) {
				mSendNoteDataSet = sendNote(mHttpParams);
			} else if(mResultType.equals(ResultDataType.Xml)) {
				mResultDataString = sendNoteXml(mHttpParams);
			}
			break;
		case NATEON_COMMUNICATIONS_SEND_MAIL:
			if(mResultType.equals(ResultDataType.DataSet)) {
				mHeaderData = sendMail(mHttpParams);
			} else if(mResultType.equals(ResultDataType.Xml)) {
				mResultDataString = sendMailXml(mHttpParams);
			}
			break;
		}
	}

	@Override
	protected void onPostRequestData(int id) {
		// Returns without delivering anything when no listener is stored.
		if(mListener == null) {
			return;
		}
		
		// Example: sendMailListener(p, DataSet, l) runs sendMail on the worker thread and stores
		// mHeaderData, and here the NATEON_COMMUNICATIONS_SEND_MAIL case passes it to l. In Xml
		// mode both IDs read the shared string field, and other result types deliver nothing.
		if(mResultType.equals(ResultDataType.Xml)) {
			mListener.onEventResult(id, mResultType, mResultDataString);
		} else if(mResultType.equals(ResultDataType.DataSet)) {
			switch(id) {
			case NATEON_COMMUNICATIONS_SEND_NOTE:
				mListener.onEventResult(id, mResultType, mSendNoteDataSet);
				break;
			case NATEON_COMMUNICATIONS_SEND_MAIL:
				mListener.onEventResult(id, mResultType, mHeaderData);
				break;
			}
		}
	}

	/**
	 * Adds no methods to ResultEventListener; it gives note and mail callbacks their own type in
	 * the listener entry points.
	 */
	public interface OnNateOnCommunicationsEventListener extends ResultEventListener {}

}
