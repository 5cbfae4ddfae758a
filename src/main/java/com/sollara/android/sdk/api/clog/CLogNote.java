/*
 * Wraps the remote note and comment operations (list, read, add, delete, set open type, attach
 * image, and list, add and delete comments) as blocking calls and as listener-based background
 * calls. Each operation has a pair of blocking methods: one returns the raw response body as a
 * ResultDataString, the other parses it into a typed wrapper. The listener methods only record the
 * parameters, result type and listener in shared fields and start a DataAsync run with a mode
 * constant. onRequestData then calls the matching blocking method and stores the result in a
 * per-operation field, and onPostRequestData reads that field back and passes it to the listener.
 */
package com.sollara.android.sdk.api.clog;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.clog.data.CLogAddImageData;
import com.sollara.android.sdk.api.clog.data.CLogCommentAdd;
import com.sollara.android.sdk.api.clog.data.CLogCommentDel;
import com.sollara.android.sdk.api.clog.data.CLogCommentList;
import com.sollara.android.sdk.api.clog.data.CLogDeleteData;
import com.sollara.android.sdk.api.clog.data.CLogNoteData;
import com.sollara.android.sdk.api.clog.data.CLogNoteItemList;
import com.sollara.android.sdk.api.clog.data.CLogOpenType;
import com.sollara.android.sdk.api.clog.data.CLogWriteData;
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

/**
 * Note 기능 클래스.
 */
public class CLogNote extends CLogBase implements CLogNoteMethods
{
	/**
	 * Mode codes for the nine operations, consecutive and distinct. The same value is passed to
	 * DataAsync, matched in both onRequestData and onPostRequestData, and handed to the listener
	 * as the event id so a shared listener can tell the operations apart.
	 */
	public static final int CLOG_NOTE_LIST = 7340033;
	public static final int CLOG_NOTE_DATA = 7340034;
	public static final int CLOG_NOTE_ADD = 7340035;
	public static final int CLOG_NOTE_DELETE = 7340036;
	public static final int CLOG_NOTE_OPEN_TYPE = 7340037;
	public static final int CLOG_NOTE_ADD_IMAGE = 7340038;
	public static final int CLOG_NOTE_COMMENT_LIST = 7340039;
	public static final int CLOG_NOTE_COMMENT_ADD = 7340040;
	public static final int CLOG_NOTE_COMMENT_DEL= 7340041;

	/**
	 * Marker type so callers of this class register a note-specific listener; it adds nothing to
	 * ResultEventListener.
	 */
	public interface OnCLogNoteResultEventListener extends ResultEventListener
	{
	}

	/**
	 * Listener of the most recent listener-based request; requestData replaces it on each call,
	 * and onPostRequestData skips delivery when it is null.
	 */
	private OnCLogNoteResultEventListener mListener = null;
	/**
	 * Raw-body result shared by every mode when the result type is Xml or json, so it holds
	 * whichever string-returning operation ran last.
	 */
	private ResultDataString mResultDataString = null;
	/**
	 * Each typed result below is written only by its own case in onRequestData and read only by
	 * the same case in onPostRequestData; until the first such request it stays null.
	 */
	private CLogNoteItemList mCLogNoteItemList = null;
	private CLogNoteData mCLogNoteData = null;
	private CLogWriteData mCLogWritedata = null;
	private CLogOpenType mCLogOpenType = null;
	private CLogCommentList mCLogCommentList = null;
	private CLogCommentAdd mCLogCommentAdd = null;
	private CLogCommentDel mCLogCommentDel = null;
	private CLogAddImageData mCLogAddImageData = null;
	private CLogDeleteData mCLogDeleteData = null;


	/**
	 * 생성자
	 * 
	 * @param conf 네트워크 환경설정
	 */
	public CLogNote(Context context, Configuration conf)
	{
		// The Authorization-free form; every request method later passes the inherited auth field
		// to http.request, so whatever the base class puts there is used here.
		super(context, conf);
		mContext = context;
	}

	/**
	 * 생성자
	 * 
	 * @param conf 네트워크 환경설정
	 */
	public CLogNote(Context context, Configuration conf, Authorization auth)
	{
		super(context, conf, auth);
		mContext = context;
	}
	

	/**
	 * Post Request Data
	 * 
	 * @param nMode 모드
	 */
	@Override
	protected void onPostRequestData(int nMode)
	{
		// Stays null when the result type is none of Xml, json or DataSet, in which case the
		// listener still fires but receives null data.
		HttpStatusData statusData = null;
		switch (nMode)
		{
			case CLOG_NOTE_LIST:
				// Xml and json share the raw-string path; for example, with json, mode
				// CLOG_NOTE_LIST hands over mResultDataString, which onRequestData filled from
				// getNoteListStr. mResultType must be non-null because equals is called on it.
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogNoteItemList;
				}

				// Delivery depends only on the listener being set, not on success: a failed or
				// thrown request still reaches the listener, with a null or error-carrying result.
				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_LIST, mResultType, statusData);
				}
				break;

			case CLOG_NOTE_DATA:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogNoteData;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_DATA, mResultType, statusData);
				}
				break;

			case CLOG_NOTE_ADD:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogWritedata;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_ADD, mResultType, statusData);
				}
				break;

			case CLOG_NOTE_DELETE:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogDeleteData;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_DELETE, mResultType, statusData);
				}
				break;


			// Same pattern as the cases above; the data comes from the field that the
			// CLOG_NOTE_OPEN_TYPE branch of onRequestData filled.
			case CLOG_NOTE_OPEN_TYPE:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogOpenType;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_OPEN_TYPE, mResultType, statusData);
				}
				break;

			case CLOG_NOTE_ADD_IMAGE:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogAddImageData;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_ADD_IMAGE, mResultType, statusData);
				}
				break;

				// The comment list result is delivered either as the raw string or as the parsed
				// CLogCommentList, according to the stored result type.
				case CLOG_NOTE_COMMENT_LIST:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogCommentList;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_COMMENT_LIST, mResultType, statusData);
				}
				break;

			case CLOG_NOTE_COMMENT_ADD:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogCommentAdd;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_COMMENT_ADD, mResultType, statusData);
				}
				break;

			case CLOG_NOTE_COMMENT_DEL:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					statusData = mResultDataString;
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					statusData = mCLogCommentDel;
				}

				if (mListener != null)
				{
					mListener.onEventResult(CLOG_NOTE_COMMENT_DEL, mResultType, statusData);
				}
				break;
		}
	}

	/**
	 * Pre Request Data
	 * 
	 * @param nMode 모드
	 */
	@Override
	protected void onPreRequestData(int nMode)
	{
	}

	/**
	 * Request Data
	 * 
	 * @param nMode 모드
	 */
	@Override
	protected void onRequestData(int nMode)
	{
		
		// Runs the blocking call for the mode and parks its result in a field instead of returning
		// it. onPostRequestData for the same mode must come after this, or it will deliver a stale
		// or null value.
		switch (nMode)
		{
			case CLOG_NOTE_LIST:
				// Uses mHttpParams and mResultType as set by requestData; an unknown mode or
				// result type leaves every result field untouched.
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = getNoteListStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogNoteItemList = getNoteList(mHttpParams);
				}
				break;
			case CLOG_NOTE_DATA:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = getNoteStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogNoteData = getNote(mHttpParams);
				}
				break;
			case CLOG_NOTE_ADD:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = addNoteStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogWritedata = addNote(mHttpParams);
				}
				break;
			case CLOG_NOTE_DELETE:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = deleteNoteStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogDeleteData = deleteNote(mHttpParams);
				}
				break;
			case CLOG_NOTE_OPEN_TYPE:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = putNoteOpenTypeStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogOpenType = putNoteOpentype(mHttpParams);
				}
				break;
			case CLOG_NOTE_ADD_IMAGE:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = addImageStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogAddImageData = addImage(mHttpParams);
				}
				break;
			// The comment modes follow the same split; the method name getCommentListLisetner
			// elsewhere is what starts this mode.
			case CLOG_NOTE_COMMENT_LIST:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = getCommentListStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogCommentList = getCommentList(mHttpParams);
				}
				break;
			case CLOG_NOTE_COMMENT_ADD:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = addCommentStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogCommentAdd = addComment(mHttpParams);
				}
				break;
			case CLOG_NOTE_COMMENT_DEL:
				if ((mResultType.equals(ResultDataType.Xml)) || (mResultType.equals(ResultDataType.json)))
				{
					mResultDataString = deleteCommentStr(mHttpParams);
				}
				else if (mResultType.equals(ResultDataType.DataSet))
				{
					mCLogCommentDel = deleteComment(mHttpParams);
				}
				break;
		}
	}
	
	/**
	 * Shared entry point for all nine listener methods: it overwrites the instance's request
	 * state, so a later call replaces the parameters, listener and result type of an earlier one.
	 */
	private void requestData(int nMode, HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Fields are set before the DataAsync run starts, so onRequestData and onPostRequestData
		// read these values instead of taking arguments.
		mHttpParams = httpParams;
		mListener = listener;
		mResultType = resultType;

		// A fresh DataAsync is created on each call and the mode is passed boxed as its argument.
		mDataAsync = new DataAsync();
		mDataAsync.execute(Integer.valueOf(nMode));
	}

	/**
	 * 지정된 Note 리스트를 얻기 위한 함수.
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString getNoteListStr(HttpParameter[] httpParams)
	{
		// Returns the body untouched for an OK status. For any other status it returns an empty
		// ResultDataString whose status and error message come from the response. It returns null
		// when the response is null or the request throws.
		ResultDataString resultString = null;

		try
		{
			// The response is kept in the inherited mHttpResponse, which every request method here
			// overwrites.
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/getnotelist/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				// Only an exact HTTP_STATUS_OK match counts as success; any other code, such as
				// 404, takes the error branch.
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					// On error the body is moved into the error message and the data string is
					// left null, so callers check the status before reading data.
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are logged and swallowed under the SDK's log tag, so a network or parse
			// failure surfaces only as a null return.
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 지정된 Note 리스트를 얻기 위한 함수.
	 * 
	 * @return {@link CLogNoteItemList} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogNoteItemList}</b>
	 */
	@Override
	public CLogNoteItemList getNoteList(HttpParameter[] httpParams)
	{
		// Same request as getNoteListStr, but the body is parsed: as XML when isOutputXmlData
		// reports it for these parameters, otherwise as JSON.
		CLogNoteItemList cLogNoteItemList = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/getnotelist/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						// The parser starts at the response element and collects each repeated
						// item element as one entry of the list.
						parser.setStartTagName("response");
						parser.setCLogRepeatItemTag("item");
						OpenSDKDataSet dataSet = parser.parseDataCLog(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogNoteItemList = new CLogNoteItemList(dataSet);
							cLogNoteItemList.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						// A body that is not valid JSON makes this constructor throw; the catch
						// below then logs it and the method returns null.
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogNoteItemList = new CLogNoteItemList(jsonObject);
							cLogNoteItemList.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					// A non-OK status still yields a wrapper, built on an empty JSONObject. For
					// example, status 401 with body B gives a CLogNoteItemList carrying 401 and
					// error message B.
					cLogNoteItemList = new CLogNoteItemList(new JSONObject());
					cLogNoteItemList.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogNoteItemList.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogNoteItemList;
	}

	/**
	 * getNoteList 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogNoteItemList} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean getNoteListListener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Returns true as soon as the background run is started; the outcome of the request is
		// only known through the listener. With a null listener nothing is started and it returns
		// false.
		boolean bSuc = false;

		if (listener != null)
		{
			requestData(CLOG_NOTE_LIST, httpParams, resultType, listener);
			bSuc = true;
		}

		return bSuc;
	}
	
	/**
	 * 지정된 Note 를 얻기 위한 함수.
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString getNoteStr(HttpParameter[] httpParams)
	{
		// Single-note fetch as a raw string; null, error and exception handling match
		// getNoteListStr.
		ResultDataString resultString = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/getnote/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 지정된 Note 를 얻기 위한 함수.
	 * 
	 * @return {@link CLogNoteData} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogNoteData}</b>
	 */
	@Override
	public CLogNoteData getNote(HttpParameter[] httpParams)
	{
		// Parses one note. In the XML branch the item element is registered as one that has child
		// elements, not as a repeated tag as in the list call.
		CLogNoteData cLogNoteData = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/getnote/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						// Marks item as a tag with child elements so parseDataCLog keeps its
						// nested fields together for CLogNoteData.
						parser.addHasChildElementTag("item");
						OpenSDKDataSet dataSet = parser.parseDataCLog(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogNoteData = new CLogNoteData(dataSet);
							cLogNoteData.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogNoteData = new CLogNoteData(jsonObject);
							cLogNoteData.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogNoteData = new CLogNoteData(new JSONObject());
					cLogNoteData.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogNoteData.setErrorMessage(mHttpResponse.asString());
				}
			}
		}	
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogNoteData;
	}

	/**
	 * getNote 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogNoteData} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean getNoteListener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Starts the CLOG_NOTE_DATA mode; the listener later gets either the raw string or a
		// CLogNoteData.
		boolean bSuc = false;

		if (listener != null)
		{	
			requestData(CLOG_NOTE_DATA, httpParams, resultType, listener);
			bSuc = true;
		}

		return bSuc;
	}
	
	
	/**
	 * 어플리케이션에서 지정된 Note를 생성하기 위한 함수.
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString addNoteStr(HttpParameter[] httpParams)
	{
		// Posts the note-creation request and returns the raw body. Success is judged only by the
		// HTTP status, not by the body's content.
		ResultDataString resultString = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/addnote/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 어플리케이션에서 지정된 Note를 생성하기 위한 함수.
	 * 
	 * @return {@link CLogWriteData} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogWriteData}</b>
	 */
	@Override
	public CLogWriteData addNote(HttpParameter[] httpParams)
	{
		// Parses the creation result into CLogWriteData; its XML branch sets only the start tag
		// before calling parseDataCLog.
		CLogWriteData cLogWritedata = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/addnote/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						// Unlike the list and single-note calls, no repeat or child tag is
						// registered here, so parseDataCLog gets only the response start tag.
						OpenSDKDataSet dataSet = parser.parseDataCLog(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogWritedata = new CLogWriteData(dataSet);
							cLogWritedata.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogWritedata = new CLogWriteData(jsonObject);
							cLogWritedata.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogWritedata = new CLogWriteData(new JSONObject());
					cLogWritedata.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogWritedata.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogWritedata;
	}

	/**
	 * addNote 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogWriteData} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean addNoteListener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Queues the CLOG_NOTE_ADD mode; the result reaches the listener through mCLogWritedata or
		// mResultDataString.
		boolean bSuc = false;

		if (listener != null)
		{
			requestData(CLOG_NOTE_ADD, httpParams, resultType, listener);			
			bSuc = true;
		}

		return bSuc;
	}

	/**
	 * 지정된 Note를 삭제하기 위한 함수.
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString deleteNoteStr(HttpParameter[] httpParams)
	{
		// Deletion as a raw string; the null-on-failure and error-wrapper rules of the other
		// string methods apply.
		ResultDataString resultString = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/deletenote/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 지정된 Note를 삭제하기 위한 함수.
	 * 
	 * @return {@link CLogDeleteData} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogDeleteData}</b>
	 */
	@Override
	public CLogDeleteData deleteNote(HttpParameter[] httpParams)
	{
		// Parses the deletion result into CLogDeleteData. A non-OK status gives an empty wrapper
		// that carries the status and the body as error message.
		CLogDeleteData cLogDeleteData = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/deletenote/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						// Uses parseData rather than parseDataCLog, as do the open-type, image and
						// comment add and delete calls.
						OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogDeleteData = new CLogDeleteData(dataSet);
							cLogDeleteData.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogDeleteData = new CLogDeleteData(jsonObject);
							cLogDeleteData.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogDeleteData = new CLogDeleteData(new JSONObject());
					cLogDeleteData.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogDeleteData.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogDeleteData;
	}

	/**
	 * deleteNote 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogDeleteData} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean deleteNoteListener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Queues CLOG_NOTE_DELETE; false only when no listener is given.
		boolean bSuc = false;

		if (listener != null)
		{		
			requestData(CLOG_NOTE_DELETE, httpParams, resultType, listener);
			bSuc = true;
		}

		return bSuc;
	}
	

	/**
	 * 지정된 Note 의 공개or비공개 설정하기 위한 함수.
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString putNoteOpenTypeStr(HttpParameter[] httpParams)
	{
		// Sends the open-type change and returns the raw body; what the change contains is decided
		// entirely by the supplied parameters.
		ResultDataString resultString = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/putnoteopentype/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 지정된 Note 의 공개or비공개 설정하기 위한 함수.
	 * 
	 * @return {@link CLogOpenType} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogOpenType}</b>
	 */
	@Override
	public CLogOpenType putNoteOpentype(HttpParameter[] httpParams)
	{
		// Parses the open-type response into CLogOpenType with the same XML or JSON choice, made
		// from httpParams.
		CLogOpenType cLogOpenType = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/putnoteopentype/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						// Flat response parsed with parseData from the response start tag; no
						// repeat tag is registered.
						OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogOpenType = new CLogOpenType(dataSet);
							cLogOpenType.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogOpenType = new CLogOpenType(jsonObject);
							cLogOpenType.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogOpenType = new CLogOpenType(new JSONObject());
					cLogOpenType.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogOpenType.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogOpenType;
	}

	/**
	 * putNoteOpentype 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogOpenType} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean putNoteOpenTypeListener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Starts CLOG_NOTE_OPEN_TYPE; onPostRequestData then delivers mCLogOpenType or the raw
		// string.
		boolean bSuc = false;

		if (listener != null)
		{	
			requestData(CLOG_NOTE_OPEN_TYPE, httpParams, resultType, listener);			
			bSuc = true;
		}

		return bSuc;
	}

	/**
	 * 지정된 이미지를 첨부하기 위한 함수.
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString addImageStr(HttpParameter[] httpParams)
	{
		// Image attach as a raw string. Both image methods post to a different base path from
		// every other operation in this class.
		ResultDataString resultString = null;

		try
		{
			// Same POST method and auth as the other calls; the image data itself travels in
			// httpParams.
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/FileApi/CY/200800/addimage/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 지정된 이미지를 첨부하기 위한 함수.
	 * 
	 * @return {@link CLogAddImageData} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogAddImageData}</b>
	 */
	@Override
	public CLogAddImageData addImage(HttpParameter[] httpParams)
	{
		// Parses the attach result into CLogAddImageData; the status and error handling match the
		// other typed methods.
		CLogAddImageData cLogAddImageData = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/FileApi/CY/200800/addimage/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogAddImageData = new CLogAddImageData(dataSet);
							cLogAddImageData.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogAddImageData = new CLogAddImageData(jsonObject);
							cLogAddImageData.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogAddImageData = new CLogAddImageData(new JSONObject());
					cLogAddImageData.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogAddImageData.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogAddImageData;
	}

	/**
	 * addImage 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogAddImageData} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean addImageListener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Queues CLOG_NOTE_ADD_IMAGE. Like the other listener methods, it overwrites the shared
		// request state of this instance.
		boolean bSuc = false;

		if (listener != null)
		{				
			requestData(CLOG_NOTE_ADD_IMAGE, httpParams, resultType, listener);
			bSuc = true;
		}

		return bSuc;
	}
	
	

	/**
	 * Note 댓글 리스트 얻기.
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString getCommentListStr(HttpParameter[] httpParams)
	{
		// Comment list as raw text, using the same success test against HTTP_STATUS_OK.
		ResultDataString resultString = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/getcommentlist/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * Note 댓글 리스트 얻기.
	 * 
	 * @return {@link CLogCommentList} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogCommentList}</b>
	 */
	@Override
	public CLogCommentList getCommentList(HttpParameter[] httpParams)
	{
		// Parses the comment list. It differs from getNoteList only in its endpoint and in the
		// repeated tag, which is reply instead of item.
		CLogCommentList cLogCommentList = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/getcommentlist/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						// Each reply element becomes one entry; the wrong tag here would leave the
						// parsed list without entries.
						parser.setCLogRepeatItemTag("reply");
						OpenSDKDataSet dataSet = parser.parseDataCLog(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogCommentList = new CLogCommentList(dataSet);
							cLogCommentList.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogCommentList = new CLogCommentList(jsonObject);
							cLogCommentList.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogCommentList = new CLogCommentList(new JSONObject());
					cLogCommentList.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogCommentList.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogCommentList;
	}

	/**
	 * getCommentList 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogCommentList} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean getCommentListLisetner(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Starts CLOG_NOTE_COMMENT_LIST; the method name is kept as declared by the interface it
		// overrides.
		boolean bSuc = false;

		if (listener != null)
		{			
			requestData(CLOG_NOTE_COMMENT_LIST, httpParams, resultType, listener);
			bSuc = true;
		}

		return bSuc;
	}
	
	/**
	 * 지정된 Note 에 대한 댓글 생성
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString addCommentStr(HttpParameter[] httpParams)
	{
		// Adds a comment and returns the raw body; a null return means no response or an
		// exception, not a server refusal.
		ResultDataString resultString = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/addcomment/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 지정된 Note 에 대한 댓글 생성
	 * 
	 * @return {@link CLogCommentAdd} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogCommentAdd}</b>
	 */
	@Override
	public CLogCommentAdd addComment(HttpParameter[] httpParams)
	{
		// Parses the add-comment result into CLogCommentAdd with a flat parseData call in the XML
		// branch.
		CLogCommentAdd cLogCommentAdd = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/addcomment/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogCommentAdd = new CLogCommentAdd(dataSet);
							cLogCommentAdd.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogCommentAdd = new CLogCommentAdd(jsonObject);
							cLogCommentAdd.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogCommentAdd = new CLogCommentAdd(new JSONObject());
					cLogCommentAdd.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogCommentAdd.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogCommentAdd;
	}

	/**
	 * addComment 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogCommentAdd} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean addCommentLisetener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{
		// Queues CLOG_NOTE_COMMENT_ADD; the listener receives mCLogCommentAdd or mResultDataString
		// according to resultType.
		boolean bSuc = false;

		if (listener != null)
		{
			requestData(CLOG_NOTE_COMMENT_ADD, httpParams, resultType, listener);			
			bSuc = true;
		}

		return bSuc;
	}

	/**
	 * 지정된 Note 에 대한 댓글 삭제
	 * 
	 * @return ResultDataString 형태로 데이터를 저장하기 위해 생성되는 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : ResultDataString</b>
	 */
	@Override
	public ResultDataString deleteCommentStr(HttpParameter[] httpParams)
	{
		// Deletes a comment and returns the raw body; a non-OK status puts the body into the error
		// message.
		ResultDataString resultString = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/deletecomment/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					resultString = new ResultDataString(mHttpResponse.asString());
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
				}
				else
				{
					resultString = new ResultDataString(null);
					resultString.setHttpStatusCode(mHttpResponse.getStatusCode());
					resultString.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return resultString;
	}

	/**
	 * 지정된 Note 에 대한 댓글 삭제
	 * 
	 * @return {@link CLogCommentDel} wrapper 객체.<br>
	 * <br>
	 * <b>종속 객체 및 속성 : {@link CLogCommentDel}</b>
	 */
	@Override
	public CLogCommentDel deleteComment(HttpParameter[] httpParams)
	{
		// Parses the delete-comment result into CLogCommentDel. A JSON body that fails to parse
		// ends in a logged exception and a null return.
		CLogCommentDel cLogCommentDel = null;

		try
		{
			mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200800/deletecomment/v1", httpParams, auth);
			if (mHttpResponse != null)
			{
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK)
				{
					boolean bOutputXml = isOutputXmlData(httpParams);
					if (bOutputXml)
					{
						OpenSDKParser parser = new OpenSDKParser();
						parser.setStartTagName("response");
						OpenSDKDataSet dataSet = parser.parseData(mHttpResponse.asString());
						if (dataSet != null)
						{
							cLogCommentDel = new CLogCommentDel(dataSet);
							cLogCommentDel.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
					else
					{
						JSONObject jsonObject = new JSONObject(mHttpResponse.asString());
						if (jsonObject != null)
						{
							cLogCommentDel = new CLogCommentDel(jsonObject);
							cLogCommentDel.setHttpStatusCode(mHttpResponse.getStatusCode());
						}
					}
				}
				else
				{
					cLogCommentDel = new CLogCommentDel(new JSONObject());
					cLogCommentDel.setHttpStatusCode(mHttpResponse.getStatusCode());
					cLogCommentDel.setErrorMessage(mHttpResponse.asString());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Nate OpenSDK", e.toString());
		}

		return cLogCommentDel;
	}

	/**
	 * deleteComment 비동기 함수.
	 * 
	 * @param listener ResultDataType에 따라, ResultDataString 또는 {@link CLogCommentDel} wrapper 객체가 데이터로 넘어온다.
	 */
	@Override
	public boolean deleteCommentListener(HttpParameter[] httpParams, ResultDataType resultType, OnCLogNoteResultEventListener listener)
	{		
		// Last of the listener methods; it starts CLOG_NOTE_COMMENT_DEL and returns false only for
		// a null listener.
		boolean bSuc = false;

		if (listener != null)
		{	
			requestData(CLOG_NOTE_COMMENT_DEL, httpParams, resultType, listener);
			bSuc = true;
		}

		return bSuc;
	}
	
}
