/*
 * Wraps five diary operations on a remote HTTPS service, and offers each one in three forms: a
 * blocking call that parses the XML reply into a typed result, a blocking call that returns the
 * raw XML text, and a listener call that runs asynchronously. Every blocking call POSTs the given
 * parameters with the inherited http client and auth. It stores the reply in the shared
 * mHttpResponse and builds a result that carries the HTTP status. The listener calls go through
 * requestData, which saves the parameters, listener and result type in fields and starts a
 * DataAsync with a mode code. onRequestData then sends that code to the matching blocking call and
 * stores its result, and onPostRequestData hands the stored result to the listener. Because these
 * fields are shared, one instance keeps the state of one asynchronous request at a time.
 */
package com.sollara.android.sdk.api.cyworld;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.common.HttpStatusAlertDialog;
import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.common.event.ResultEventListener;
import com.sollara.android.sdk.api.cyworld.data.DiaryItemByDateList;
import com.sollara.android.sdk.api.cyworld.data.DiaryItemList;
import com.sollara.android.sdk.api.cyworld.data.DiaryReplyList;
import com.sollara.android.sdk.api.cyworld.data.RegisterDiaryItem;
import com.sollara.android.sdk.api.cyworld.data.RegisterReplyItem;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;
import com.sollara.android.sdk.api.handler.OpenSDKParser;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

public class MinihompyDiary extends MinihompyBase implements MinihompyDiaryMethods{
	/**
	 * Mode codes that requestData passes on, and that onRequestData and onPostRequestData switch
	 * on to pick the endpoint and the result field. They only need to differ from each other, and
	 * the listener gets them back as the first argument of onEventResult.
	 */
	public final static int CYWORLD_MINIHOMPY_DIARY_ITEM_LIST = 131073;
	public final static int CYWORLD_MINIHOMPY_DIARY_ITEM_BY_DATE_LIST = 131074;
	public final static int CYWORLD_MINIHOMPY_DIARY_REGISTER_ITEM = 131075;
	public final static int CYWORLD_MINIHOMPY_DIARY_REPLY_ITEM_LIST = 131076;
	public final static int CYWORLD_MINIHOMPY_DIARY_REGISTER_REPLY_ITEM = 131077;
	
	/**
	 * Callback type for the listener methods. It adds nothing to ResultEventListener, and
	 * onPostRequestData calls its onEventResult with the mode, the result type and the result.
	 */
	public interface OnMinihompyDiaryResultEventListener extends ResultEventListener{
		
	}
	/**
	 * Holds the listener of the most recent listener call; requestData sets it and
	 * onPostRequestData reads it.
	 */
	private OnMinihompyDiaryResultEventListener mListener = null;
	/**
	 * Typed results that onRequestData writes for DataSet requests, one field per mode. Each keeps
	 * its last value until the same mode runs again.
	 */
	private DiaryItemList mDiaryItemList = null;
	private DiaryItemByDateList mDiaryItemByDateList = null;
	private DiaryReplyList mReplyItemList = null;
	private RegisterDiaryItem mRegisterDiaryItem = null;
	private RegisterReplyItem mRegisterReplyItem = null;
	/**
	 * Raw XML result shared by all five modes whenever the result type is not DataSet.
	 */
	private ResultDataString mResultDataString = null;
	
	public MinihompyDiary(Context context, Configuration conf){
		super(context, conf);
		mContext = context;
	}
	
	/**
	 * Passes the Authorization to the base class; each request below sends the inherited auth
	 * field.
	 */
	public MinihompyDiary(Context context, Configuration conf, Authorization auth){
		super(context, conf, auth);
		mContext = context;
	}

	/**
	 * Blocking POST that parses the diary item page list. It returns null when the client gives no
	 * response, when the parser gives no data set, or when an exception is thrown, which is logged
	 * and not rethrown. A non-OK status instead yields a DiaryItemList built from null, with the
	 * status code and the reply body as its error message, so callers must check for null before
	 * reading the status.
	 */
	@Override
	public DiaryItemList retrieveMyDiaryItemList(HttpParameter[] params){
		DiaryItemList result = null;
		try {
			mHttpResponse = http.request(
					RequestMethod.POST, 
					"https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryItemList/v1", 
					params, 
					auth
					);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					OpenSDKParser parser = new OpenSDKParser();
					// These tag names must match this endpoint's XML: the array tag is both the
					// start tag and the repeatable element, and each MyDiaryItemPagingList element
					// is marked as having children.
					parser.setStartTagName("ArrayOfMyDiaryItemPagingList");
					parser.addRepeatableElementTag("ArrayOfMyDiaryItemPagingList");
					parser.addHasChildElementTag("MyDiaryItemPagingList");
					OpenSDKDataSet ds = parser.parseData(mHttpResponse.asString());
					if ( ds != null ){
						result = new DiaryItemList(ds);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else{
					// Error case with no data set. The status code and raw body tell the caller
					// why: for example, a 401 reply gives status 401 and the server's message
					// text.
					result = new DiaryItemList(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());		
					result.setErrorMessage(mHttpResponse.asString());
				}		
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return result;
	}
	
	/**
	 * Same endpoint and non-OK handling as retrieveMyDiaryItemList, but on OK the whole body is
	 * returned unparsed. So only a null response or an exception gives null.
	 */
	@Override
	public ResultDataString retrieveMyDiaryItemListXml(HttpParameter[] params){
		ResultDataString xmlString = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryItemList/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					xmlString = new ResultDataString(mHttpResponse.asString());
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else{
					xmlString = new ResultDataString(null);
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());		
					xmlString.setErrorMessage(mHttpResponse.asString());
				}	
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return xmlString;
	}
	
	/**
	 * Starts the request and returns at once. true only means a listener was given and the request
	 * was started, not that it succeeded; a null listener returns false and sends nothing.
	 * returnType decides whether the listener later gets a DiaryItemList or a ResultDataString.
	 */
	@Override
	public boolean retrieveMyDiaryItemListListener(HttpParameter[] params, ResultDataType returnType, OnMinihompyDiaryResultEventListener listener){
		boolean bResult = false;
		if ( listener != null ){
			this.requestData(CYWORLD_MINIHOMPY_DIARY_ITEM_LIST , params, returnType, listener);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * Same flow as retrieveMyDiaryItemList for the by-date endpoint. ArrayOfMyDiaryItem is the
	 * root and repeatable tag, and MyDiaryItem is the tag with children.
	 */
	@Override
	public DiaryItemByDateList retrieveMyDiaryItemsByDate(HttpParameter[] params){
		DiaryItemByDateList result = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryItemsByDate/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					OpenSDKParser parser = new OpenSDKParser();
					parser.setStartTagName("ArrayOfMyDiaryItem");
					parser.addRepeatableElementTag("ArrayOfMyDiaryItem");
					parser.addHasChildElementTag("MyDiaryItem");
					OpenSDKDataSet ds = parser.parseData(mHttpResponse.asString());
					if ( ds != null ){
						result = new DiaryItemByDateList(ds);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else{
					result = new DiaryItemByDateList(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());		
					result.setErrorMessage(mHttpResponse.asString());
				} 
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return result;
	}
	
	/**
	 * Raw-text form of retrieveMyDiaryItemsByDate. It posts to the same endpoint and skips the
	 * parser.
	 */
	@Override
	public ResultDataString retrieveMyDiaryItemsByDateXml(HttpParameter[] params){
		ResultDataString xmlString = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryItemsByDate/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					xmlString = new ResultDataString(mHttpResponse.asString());
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else{
					xmlString = new ResultDataString(null);
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());		
					xmlString.setErrorMessage(mHttpResponse.asString());
				} 
			}

		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return xmlString;
	}
	
	/**
	 * The mode CYWORLD_MINIHOMPY_DIARY_ITEM_BY_DATE_LIST sends the work to
	 * retrieveMyDiaryItemsByDate, or to its Xml form if returnType is not DataSet.
	 */
	@Override
	public boolean retrieveMyDiaryItemsByDateListener(HttpParameter[] params, ResultDataType returnType, OnMinihompyDiaryResultEventListener listener){
		boolean bResult = false;
		if ( listener != null ){
			this.requestData(CYWORLD_MINIHOMPY_DIARY_ITEM_BY_DATE_LIST , params, returnType, listener);
			bResult = true;
		}
		return bResult;
	}

	@Override
	public RegisterDiaryItem registerMyDiaryItem(HttpParameter[] params){
		RegisterDiaryItem result = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterMyDiaryItem/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					OpenSDKParser parser = new OpenSDKParser();
					// This reply is a single value, not a list, so only the start tag int is set
					// and no repeatable or child tags are added.
					parser.setStartTagName("int");
					OpenSDKDataSet ds = parser.parseData(mHttpResponse.asString());
					if ( ds != null ){
						result = new RegisterDiaryItem(ds);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else{
					result = new RegisterDiaryItem(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());		
					result.setErrorMessage(mHttpResponse.asString());
				} 
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return result;
	}
	
	@Override
	public ResultDataString registerMyDiaryItemXml(HttpParameter[] params){
		ResultDataString xmlString = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterMyDiaryItem/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					xmlString = new ResultDataString(mHttpResponse.asString());
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else{
					xmlString = new ResultDataString(null);
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());		
					xmlString.setErrorMessage(mHttpResponse.asString());
				} 
			}

		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return xmlString;
	}
	
	/**
	 * On completion the listener gets mRegisterDiaryItem for DataSet, otherwise the raw reply
	 * text.
	 */
	@Override
	public boolean registerMyDiaryItemListener(HttpParameter[] params, ResultDataType returnType, OnMinihompyDiaryResultEventListener listener){
		boolean bResult = false;
		if ( listener != null ){
			this.requestData(CYWORLD_MINIHOMPY_DIARY_REGISTER_ITEM , params, returnType, listener);
			bResult = true;
		}
		return bResult;
	}

	@Override
	public DiaryReplyList retrieveMyDiaryReply(HttpParameter[] params){
		DiaryReplyList result = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryReply/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					OpenSDKParser parser = new OpenSDKParser();
					// Reply list layout: ArrayOfMyDiaryReply repeats, and each MyDiaryReply
					// element has children.
					parser.setStartTagName("ArrayOfMyDiaryReply");
					parser.addRepeatableElementTag("ArrayOfMyDiaryReply");
					parser.addHasChildElementTag("MyDiaryReply");
					OpenSDKDataSet ds = parser.parseData(mHttpResponse.asString());
					if ( ds != null ){
						result = new DiaryReplyList(ds);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else{
					result = new DiaryReplyList(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());		
					result.setErrorMessage(mHttpResponse.asString());
				} 
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return result;
	}
	
	@Override
	public ResultDataString retrieveMyDiaryReplyXml(HttpParameter[] params){
		ResultDataString xmlString = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrieveMyDiaryReply/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					xmlString = new ResultDataString(mHttpResponse.asString());
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else{
					xmlString = new ResultDataString(null);
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());		
					xmlString.setErrorMessage(mHttpResponse.asString());
				} 
			}

		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return xmlString;
	}
	
	@Override
	public boolean retrieveMyDiaryReplyListener(HttpParameter[] params, ResultDataType returnType, OnMinihompyDiaryResultEventListener listener){
		boolean bResult = false;
		if ( listener != null ){
			this.requestData(CYWORLD_MINIHOMPY_DIARY_REPLY_ITEM_LIST , params, returnType, listener);
			bResult = true;
		}
		return bResult;
	}

	@Override
	public RegisterReplyItem registerMyDiaryReply(HttpParameter[] params){
		RegisterReplyItem result = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterMyDiaryReply/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					OpenSDKParser parser = new OpenSDKParser();
					// As in registerMyDiaryItem, the reply is read from a lone int element.
					parser.setStartTagName("int");
					OpenSDKDataSet ds = parser.parseData(mHttpResponse.asString());
					if ( ds != null ){
						result = new RegisterReplyItem(ds);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				}
				else{
					result = new RegisterReplyItem(null);
					result.setHttpStatusCode(mHttpResponse.getStatusCode());		
					result.setErrorMessage(mHttpResponse.asString());
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return result;
	}
	
	@Override
	public ResultDataString registerMyDiaryReplyXml(HttpParameter[] params){
		ResultDataString xmlString = null;
		try {
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterMyDiaryReply/v1", params, auth);
			if ( mHttpResponse != null ){
				if ( mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK ){
					xmlString = new ResultDataString(mHttpResponse.asString());
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else{
					xmlString = new ResultDataString(null);
					xmlString.setHttpStatusCode(mHttpResponse.getStatusCode());		
					xmlString.setErrorMessage(mHttpResponse.asString());
				} 
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}
		return xmlString;
	}
	
	@Override
	public boolean registerMyDiaryReplyListener(HttpParameter[] params, ResultDataType returnType, OnMinihompyDiaryResultEventListener listener){
		boolean bResult = false;
		if ( listener != null ){
			this.requestData(CYWORLD_MINIHOMPY_DIARY_REGISTER_REPLY_ITEM , params, returnType, listener);
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * Saves the inputs in fields because only the mode code is passed on; onRequestData reads
	 * mHttpParams and mResultType, and onPostRequestData reads mListener. Each call creates a new
	 * DataAsync and passes nMode to its execute.
	 */
	private void requestData(int nMode, HttpParameter[] params, ResultDataType returnType, OnMinihompyDiaryResultEventListener listener){
		mHttpParams=  params;
		mListener = listener;
		mResultType = returnType;
		mDataAsync = new DataAsync();
		mDataAsync.execute(nMode);
	}

	/**
	 * Left empty: nothing is set up before a diary request.
	 */
	@Override
	protected void onPreRequestData(int nMode) {
		
	}

	/**
	 * Picks what to report from the fields onRequestData filled for the same mode, so it must run
	 * after onRequestData. For any type but DataSet it passes mResultDataString. For DataSet the
	 * mode picks the typed field; for example, CYWORLD_MINIHOMPY_DIARY_REPLY_ITEM_LIST passes
	 * mReplyItemList. An unknown mode leaves data null, and with no listener nothing is reported.
	 */
	@Override
	protected void onPostRequestData(int nMode) {
		if (mListener != null){
			HttpStatusData data = null;
			if ( mResultType != ResultDataType.DataSet ){
				data = mResultDataString;
			}
			else{
				switch (nMode){
				case CYWORLD_MINIHOMPY_DIARY_ITEM_LIST:
					data = mDiaryItemList;
					break;
				case CYWORLD_MINIHOMPY_DIARY_ITEM_BY_DATE_LIST:
					data = mDiaryItemByDateList;
					break;
				case CYWORLD_MINIHOMPY_DIARY_REGISTER_ITEM:
					data = mRegisterDiaryItem;
					break;
				case CYWORLD_MINIHOMPY_DIARY_REPLY_ITEM_LIST:
					data = mReplyItemList;
					break;
				case CYWORLD_MINIHOMPY_DIARY_REGISTER_REPLY_ITEM:
					data = mRegisterReplyItem;
					break;
				}
			}
			// data can be null when the request got no response, failed to parse or threw, so the
			// listener must handle null.
			mListener.onEventResult(nMode, mResultType, data);
		}
		
	}
	
	/**
	 * Runs the blocking call for nMode with the saved parameters and stores its result where
	 * onPostRequestData looks for it. DataSet selects the parsed call, and any other type the Xml
	 * call. A mode not listed here does nothing and leaves the fields as they were.
	 */
	@Override
	protected void onRequestData(int nMode){
		switch (nMode){
		case CYWORLD_MINIHOMPY_DIARY_ITEM_LIST:
			if ( mResultType == ResultDataType.DataSet ){
				mDiaryItemList = retrieveMyDiaryItemList(mHttpParams);	
			}
			else{
				mResultDataString = retrieveMyDiaryItemListXml(mHttpParams);
			}

			break;
		case CYWORLD_MINIHOMPY_DIARY_ITEM_BY_DATE_LIST:
			if ( mResultType == ResultDataType.DataSet ){
				mDiaryItemByDateList = retrieveMyDiaryItemsByDate(mHttpParams);	
			}
			else{
				mResultDataString = retrieveMyDiaryItemsByDateXml(mHttpParams);
			}
			break;
		case CYWORLD_MINIHOMPY_DIARY_REGISTER_ITEM:
			if ( mResultType == ResultDataType.DataSet ){
				mRegisterDiaryItem = registerMyDiaryItem(mHttpParams);	
			}
			else{
				mResultDataString = registerMyDiaryItemXml(mHttpParams);
			}
			break;
		case CYWORLD_MINIHOMPY_DIARY_REPLY_ITEM_LIST:
			if ( mResultType == ResultDataType.DataSet ){
				mReplyItemList = retrieveMyDiaryReply(mHttpParams);	
			}
			else{
				mResultDataString = retrieveMyDiaryReplyXml(mHttpParams);
			}
			break;
		case CYWORLD_MINIHOMPY_DIARY_REGISTER_REPLY_ITEM:
			if ( mResultType == ResultDataType.DataSet ){
				mRegisterReplyItem = registerMyDiaryReply(mHttpParams);	
			}
			else{
				mResultDataString = registerMyDiaryReplyXml(mHttpParams);
			}
			break;
		}
	}
	

}
