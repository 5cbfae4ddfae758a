/*
 * Calls the guestbook endpoints of the minihompy Open API over HTTPS POST: listing entries,
 * registering an entry and registering a reply. Each operation comes in three forms: a blocking
 * call that parses the XML body into a typed result, a blocking call that returns the raw body as
 * a string, and a listener call that runs one of the first two through DataAsync. In the listener
 * path, requestData stores the parameters, listener and result type in shared fields and starts
 * DataAsync with a mode constant. onRequestData then picks the blocking call for that mode and
 * stores its result in a field, and onPostRequestData reads that field and passes it to the
 * listener.
 */
package com.sollara.android.sdk.api.cyworld;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.common.HttpStatusAlertDialog;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.common.event.ResultEventListener;
import com.sollara.android.sdk.api.cyworld.data.RegisterReplyItem;
import com.sollara.android.sdk.api.cyworld.data.RegisterVisitBookItem;
import com.sollara.android.sdk.api.cyworld.data.VisitBookDataList;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;
import com.sollara.android.sdk.api.handler.OpenSDKParser;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

/**
 * 방명록(미니홈피 Open API)
 */
public class MinihompyVisitBook extends MinihompyBase implements MinihompyVisitBookMethods {

	/**
	 * Callback type for the listener methods; onEventResult receives the mode constant, the
	 * requested ResultDataType and the result object.
	 */
	public interface OnMinihompyVisitBookResultEventListener extends ResultEventListener{
	}
	
	/**
	 * Mode identifiers passed to DataAsync and handed back to the listener as the first argument
	 * of onEventResult, so the three values must stay distinct.
	 */
	public static final int CYWORLD_MINIHOMPY_VISITBOOK_LIST				= 0x40001;
	public static final int CYWORLD_MINIHOMPY_VISITBOOK_REGISTER			= 0x40002;
	public static final int CYWORLD_MINIHOMPY_VISITBOOK_REPLY_REGISTER		= 0x40003;

	/**
	 * Set by requestData and read by onPostRequestData; a second listener request made before the
	 * first completes replaces it.
	 */
	private OnMinihompyVisitBookResultEventListener mListener = null;
	
	/**
	 * Hold the DataSet-form result of the last asynchronous request for each mode, between
	 * onRequestData and onPostRequestData.
	 */
	private VisitBookDataList mVisitBookItemList = null;
	private RegisterVisitBookItem mRegisterVisitBookItem = null;
	private RegisterReplyItem mRegisterReplyItem = null;
	
	/**
	 * Shared by all three modes for the string-form result, so it holds whichever string-form
	 * request ran last.
	 */
	private ResultDataString mResultDataString = null;
	
	/**
	 * Assigns mContext after the base constructor has run.
	 */
	public MinihompyVisitBook(Context context, Configuration conf) {
		super(context, conf);
		this.mContext = context;
	}
	
	public MinihompyVisitBook(Context context, Configuration conf, Authorization auth) {
		super(context, conf, auth);
		this.mContext = context;
	}	
	
	/**
	 * Blocking call that returns null if the response is null, parsing yields no data set, or an
	 * exception is thrown before a result is built. A status other than HTTP_STATUS_OK gives a
	 * list built from null, carrying the status code and the body as the error message.
	 */
	public VisitBookDataList retrieveVisitBookList(HttpParameter[] httpParams) {
		VisitBookDataList visitBookItemList = null;
		
		try {
			// Stores the response in the inherited mHttpResponse, so concurrent calls on one
			// instance overwrite each other's response.
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveVisitBookList/v1", httpParams, this.auth);
			
			if(mHttpResponse != null) {
				// Only an exact match with HTTP_STATUS_OK is parsed; any other code, including
				// other 2xx codes, takes the error branch.
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) { 
					OpenSDKParser openSDKParser = new OpenSDKParser();
					// Configures the parser for a body rooted at ArrayOfVisitBook whose VisitBook
					// elements contain child elements.
					openSDKParser.setStartTagName("ArrayOfVisitBook");
					
					openSDKParser.addRepeatableElementTag("ArrayOfVisitBook");
					openSDKParser.addHasChildElementTag("VisitBook");
					
					OpenSDKDataSet dataSet = openSDKParser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						visitBookItemList = new VisitBookDataList(dataSet);
						visitBookItemList.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else {
					visitBookItemList = new VisitBookDataList(null);
					visitBookItemList.setHttpStatusCode(mHttpResponse.getStatusCode());
					visitBookItemList.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch(Exception e) {
			// Exceptions are logged and swallowed, so the caller sees only the value assigned
			// before the failure, usually null.
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return visitBookItemList;
	}
	
	/**
	 * Same request and error handling as retrieveVisitBookList, but an OK body is returned
	 * unparsed inside a ResultDataString.
	 */
	public ResultDataString retrieveVisitBookListXml(HttpParameter[] httpParams) {
		ResultDataString result = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveVisitBookList/v1", httpParams, this.auth);
			
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					result = new ResultDataString(mHttpResponse.asString());
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else {
					result = new ResultDataString(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
					result.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch(Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return result;
	}
	
	/**
	 * Returns false and sends nothing when listener is null. True means only that the asynchronous
	 * request was started, not that it succeeded.
	 */
	public boolean retrieveVisitBookListListener(HttpParameter[] httpParams, ResultDataType resultDataType, OnMinihompyVisitBookResultEventListener listener) {
		boolean result = false;
		
		if(listener != null) {
			requestData(CYWORLD_MINIHOMPY_VISITBOOK_LIST, httpParams, resultDataType, listener);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Blocking registration of a guestbook entry; null and error cases follow
	 * retrieveVisitBookList.
	 */
	public RegisterVisitBookItem registerVisitBookItem(HttpParameter[] httpParams) {
		RegisterVisitBookItem registerVisitBookItem = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterVisitBookItem/v1", httpParams, this.auth);
			
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser openSDKParser = new OpenSDKParser();
					// The registration response is parsed from an element named int rather than a
					// list root.
					openSDKParser.setStartTagName("int");
					
					OpenSDKDataSet dataSet = openSDKParser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						registerVisitBookItem = new RegisterVisitBookItem(dataSet);
						registerVisitBookItem.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else {
					registerVisitBookItem = new RegisterVisitBookItem(null);
					registerVisitBookItem.setHttpStatusCode(mHttpResponse.getStatusCode());
					registerVisitBookItem.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch(Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return registerVisitBookItem;
	}
	
	/**
	 * Registration returning the raw OK body as a string; errors are handled as in the other Xml
	 * methods.
	 */
	public ResultDataString registerVisitBookItemXml(HttpParameter[] httpParams) {
		ResultDataString result = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterVisitBookItem/v1", httpParams, this.auth);
			
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					result = new ResultDataString(mHttpResponse.asString());
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else {
					result = new ResultDataString(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
					result.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch(Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return result;
	}
	
	/**
	 * Same contract as retrieveVisitBookListListener, using the register mode.
	 */
	public boolean registerVisitBookItemListener(HttpParameter[] httpParams, ResultDataType resultDataType, OnMinihompyVisitBookResultEventListener listener) {
		boolean result = false;
		
		if(listener != null) {
			requestData(CYWORLD_MINIHOMPY_VISITBOOK_REGISTER, httpParams, resultDataType, listener);
			result = true;
		}
		
		return result;
	}	

	/**
	 * Blocking reply registration, parsed from an int root like registerVisitBookItem.
	 */
	public RegisterReplyItem registerVisitBookReply(HttpParameter[] httpParams) {
		RegisterReplyItem registerReplyItem = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterVisitBookReply/v1", httpParams, this.auth);
			
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					OpenSDKParser openSDKParser = new OpenSDKParser();
					openSDKParser.setStartTagName("int");
					
					OpenSDKDataSet dataSet = openSDKParser.parseData(mHttpResponse.asString());
					if(dataSet != null) {
						registerReplyItem = new RegisterReplyItem(dataSet);
						registerReplyItem.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else {
					registerReplyItem = new RegisterReplyItem(null);
					registerReplyItem.setHttpStatusCode(mHttpResponse.getStatusCode());
					registerReplyItem.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch(Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return registerReplyItem;
	}
	
	/**
	 * Reply registration returning the raw OK body as a string.
	 */
	public ResultDataString registerVisitBookReplyXml(HttpParameter[] httpParams) {
		ResultDataString result = null;
		
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterVisitBookReply/v1", httpParams, this.auth);
			
			if(mHttpResponse != null) {
				if(mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					result = new ResultDataString(mHttpResponse.asString());
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else {
					result = new ResultDataString(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
					result.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch(Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		
		return result;
	}
	
	/**
	 * Same contract as the other listener methods, using the reply mode.
	 */
	public boolean registerVisitBookReplyListener(HttpParameter[] httpParams, ResultDataType resultDataType, OnMinihompyVisitBookResultEventListener listener) {
		boolean result = false;
		
		if(listener != null) {
			requestData(CYWORLD_MINIHOMPY_VISITBOOK_REPLY_REGISTER, httpParams, resultDataType, listener);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * These fields must be set before execute, because onRequestData and onPostRequestData read
	 * them instead of receiving arguments. A new DataAsync is created for every request.
	 */
	private void requestData(int nMode, HttpParameter[] httpParams, ResultDataType resultDataType, OnMinihompyVisitBookResultEventListener listener) {
		mHttpParams = httpParams;
		mListener = listener;
		mResultType = resultDataType;
		
		this.mDataAsync = new DataAsync();
		mDataAsync.execute(nMode);
	}

	@Override
	protected void onPostRequestData(int nMode) {
		if(mListener != null) {
			HttpStatusData httpStatusData = null;
			// Any result type other than DataSet, null included, hands the listener the shared
			// string result. For example, an Xml list request passes mResultDataString whatever
			// nMode is.
			if(mResultType != ResultDataType.DataSet)
				httpStatusData = mResultDataString;
			else {
				switch(nMode){
				case CYWORLD_MINIHOMPY_VISITBOOK_LIST:
					httpStatusData = mVisitBookItemList;
					break;
				case CYWORLD_MINIHOMPY_VISITBOOK_REGISTER:
					httpStatusData = mRegisterVisitBookItem;
					break;
				case CYWORLD_MINIHOMPY_VISITBOOK_REPLY_REGISTER:
					httpStatusData = mRegisterReplyItem;
					break;
				// An unknown mode leaves httpStatusData null, but the listener is still called.
				default:
					break;
				}
			}

			this.mListener.onEventResult(nMode, mResultType, httpStatusData);
		}
	}

	/**
	 * No work is done before the request starts.
	 */
	@Override
	protected void onPreRequestData(int nMode) {

	}

	@Override
	protected void onRequestData(int nMode) {
		// Runs the blocking variant matching the mode and result type. An unrecognised mode
		// matches no case and leaves every result field unchanged.
		switch(nMode) {
		case CYWORLD_MINIHOMPY_VISITBOOK_LIST:
			if(mResultType == ResultDataType.DataSet)
				mVisitBookItemList = retrieveVisitBookList(mHttpParams);
			else
				mResultDataString = retrieveVisitBookListXml(mHttpParams);			
			break;
		case CYWORLD_MINIHOMPY_VISITBOOK_REGISTER:
			if(mResultType == ResultDataType.DataSet)
				mRegisterVisitBookItem = registerVisitBookItem(mHttpParams);
			else
				mResultDataString = registerVisitBookItemXml(mHttpParams);
			break;
		case CYWORLD_MINIHOMPY_VISITBOOK_REPLY_REGISTER:
			if(mResultType == ResultDataType.DataSet)
				mRegisterReplyItem = registerVisitBookReply(mHttpParams);
			else
				mResultDataString = registerVisitBookReplyXml(mHttpParams);
			break;
		}
	}		
}
