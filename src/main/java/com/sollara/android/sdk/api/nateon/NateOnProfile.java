/*
 * Wraps three profile operations on a remote open API: reading the caller's profile, changing the
 * nickname and changing the profile image, each sent as an HTTPS POST with the inherited
 * authorization. Each operation comes in three forms: one returns the body parsed from its
 * "response" element, one returns the raw body text, and one takes a listener and starts a new
 * DataAsync with a mode constant. The listener form stores the result type, parameters and
 * listener in instance fields. For a given mode, onRequestData fills profileData, headerData or
 * mResultDataString, and onPostRequestData hands the matching field to the listener.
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
import com.sollara.android.sdk.api.nateon.data.MyProfileData;
import com.sollara.android.sdk.api.nateon.data.ResponseHeaderData;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

public class NateOnProfile extends NateOnBase implements NateOnProfileMethods {

	/**
	 * Mode codes that requestData passes to DataAsync.execute and that onRequestData and
	 * onPostRequestData switch on; any other value makes onRequestData do nothing, and a non-Xml
	 * callback then gets null data.
	 */
	public static final int NATEON_PROFILE_MY_PROFILE = 0x00100001;
	public static final int NATEON_PROFILE_MODIFY_NICKNAME = 0x00100002;
	public static final int NATEON_PROFILE_MODIFY_PHOTO = 0x00100003;

	public interface OnNateOnProfileEventListener extends ResultEventListener {
	}

	/**
	 * Set by the latest requestData call; onPostRequestData reports nothing while it is null.
	 */
	private OnNateOnProfileEventListener mListener = null;

	/**
	 * Result slots written by onRequestData and read by onPostRequestData; the nickname and image
	 * modes share headerData and every Xml request shares mResultDataString, so each slot holds
	 * only the latest result of its kind.
	 */
	private MyProfileData profileData = null;
	private ResponseHeaderData headerData = null;
	private ResultDataString mResultDataString = null;

	/**
	 * Both constructors hand everything to the base class and then also store the context in the
	 * inherited mContext.
	 */
	public NateOnProfile(Context context, Configuration conf) {
		super(context, conf);
		mContext = context;
	}

	public NateOnProfile(Context context, Configuration conf,
			Authorization auth) {
		super(context, conf, auth);
		mContext = context;
	}

	/**
	 * Posts with no parameters. On status 200 the body is parsed from its "response" element, and
	 * a null parse result makes the method return null. Any other status gives MyProfileData built
	 * from null, carrying the status code and the body as the error message. A null response, or
	 * any exception (which is logged), gives null.
	 */
	public MyProfileData getMyProfile() {
		MyProfileData result = null;
		OpenSDKParser parser = null;
		OpenSDKDataSet dataSet = null;

		try {
			mHttpResponse = http
					.request(RequestMethod.POST,
							"https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_GetProfile/v1",
							auth);

			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					parser = new OpenSDKParser();
					parser.setStartTagName("response");
					dataSet = parser.parseData(mHttpResponse.asString());
					if (dataSet != null) {
						result = new MyProfileData(dataSet);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					result = new MyProfileData(null);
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
	 * Sends the same request as getMyProfile but returns the body text unparsed; on a status other
	 * than 200 the text is null and the body goes into the error message.
	 */
	public ResultDataString getMyProfileXml() {
		ResultDataString result = null;

		try {
			mHttpResponse = http
					.request(RequestMethod.POST,
							"https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_GetProfile/v1",
							auth);

			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					result = new ResultDataString(mHttpResponse.asString());
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					result = new ResultDataString(null);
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
	 * Returns false and starts nothing when listener is null; otherwise it returns true as soon as
	 * the request is started, before any result exists. Example: with Xml, onRequestData calls
	 * getMyProfileXml, and onPostRequestData passes mode 0x00100001, Xml and mResultDataString to
	 * the listener.
	 */
	public boolean getMyProfileListener(ResultDataType resultDataType,
			OnNateOnProfileEventListener listener) {
		boolean bResult = false;

		if (listener != null) {
			requestData(NATEON_PROFILE_MY_PROFILE, null, resultDataType,
					listener);
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Same outcome rules as getMyProfile, but the result is ResponseHeaderData, and parameters are
	 * sent without the null check that the image methods make.
	 */
	public ResponseHeaderData setModifyNickName(HttpParameter[] parameters) {
		ResponseHeaderData result = null;
		OpenSDKParser parser = null;
		OpenSDKDataSet dataSet = null;

		try {
			mHttpResponse = http.request(RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_UpdateNickname/v1",
					parameters, auth);
			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					parser = new OpenSDKParser();
					parser.setStartTagName("response");
					dataSet = parser.parseData(mHttpResponse.asString());
					if (dataSet != null) {
						result = new ResponseHeaderData(dataSet);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					}
				} else {
					result = new ResponseHeaderData(null);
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
	 * Raw-text form of setModifyNickName, with the same rules for status and null as
	 * getMyProfileXml.
	 */
	public ResultDataString setModifyNickNameXml(HttpParameter[] parameters) {
		ResultDataString result = null;

		try {
			mHttpResponse = http.request(RequestMethod.POST,
					"https://openapi.nate.com/OApi/RestApiSSL/ON/250020/nateon_UpdateNickname/v1",
					parameters, auth);

			if (mHttpResponse != null) {
				if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
					result = new ResultDataString(mHttpResponse.asString());
					result.setHttpStatusCode(mHttpResponse.getStatusCode());
				} else {
					result = new ResultDataString(null);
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
	 * Only the listener is checked here; parameters go to requestData as given.
	 */
	public boolean setModifyNickNameListener(HttpParameter[] parameters,
			ResultDataType resultDataType, OnNateOnProfileEventListener listener) {
		boolean bResult = false;

		if (listener != null) {
			requestData(NATEON_PROFILE_MODIFY_NICKNAME, parameters,
					resultDataType, listener);
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Null parameters skip the request entirely and return null; otherwise it follows the same
	 * outcome rules as setModifyNickName against the image endpoint.
	 */
	public ResponseHeaderData setModifyProfileImage(HttpParameter[] parameters) {
		ResponseHeaderData result = null;
		OpenSDKParser parser = null;
		OpenSDKDataSet dataSet = null;

		try {
			if (parameters != null) {
				mHttpResponse = http.request(RequestMethod.POST,
						"https://openapi.nate.com/OApi/NoMyImgRestApi/V1",
						parameters, auth);
				if (mHttpResponse != null) {
					if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
						parser = new OpenSDKParser();
						parser.setStartTagName("response");
						dataSet = parser.parseData(mHttpResponse.asString());
						if (dataSet != null) {
							result = new ResponseHeaderData(dataSet);
							result.setHttpStatusCode(mHttpResponse
									.getStatusCode());
						}
					} else {
						result = new ResponseHeaderData(null);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
						result.setErrorMessage(mHttpResponse.asString());
					}
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}

		return result;
	}

	/**
	 * Raw-text form of setModifyProfileImage, with the same guard that skips the request when
	 * parameters is null.
	 */
	public ResultDataString setModifyProfileImageXml(HttpParameter[] parameters) {
		ResultDataString result = null;

		try {
			if (parameters != null) {
				mHttpResponse = http.request(RequestMethod.POST,
						"https://openapi.nate.com/OApi/NoMyImgRestApi/V1",
						parameters, auth);

				if (mHttpResponse != null) {
					if (mHttpResponse.getStatusCode() == HttpStatusAlertDialog.HTTP_STATUS_OK) {
						result = new ResultDataString(mHttpResponse.asString());
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
					} else {
						result = new ResultDataString(null);
						result.setHttpStatusCode(mHttpResponse.getStatusCode());
						result.setErrorMessage(mHttpResponse.asString());
					}
				}
			}
		} catch (Exception e) {
			Log.e("Nate OpenSDK", e.toString());
		}

		return result;
	}

	/**
	 * Starts the request only when both parameters and listener are non-null; otherwise it returns
	 * false.
	 */
	public boolean setModifyProfileImageListener(HttpParameter[] parameters,
			ResultDataType resultDataType, OnNateOnProfileEventListener listener) {
		boolean bResult = false;

		if ((parameters != null) && (listener != null)) {
			requestData(NATEON_PROFILE_MODIFY_PHOTO, parameters, resultDataType,
					listener);
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Null parameters leave mHttpParams unchanged, and the profile mode never reads them. The type
	 * and listener are stored before execute, so the later hooks read this call's values. Each
	 * call creates a new DataAsync.
	 */
	private void requestData(int nMode, HttpParameter[] parameters,
			ResultDataType resultDataType, OnNateOnProfileEventListener listener) {
		if (parameters != null) {
			mHttpParams = parameters;
		}

		mResultType = resultDataType;
		mListener = listener;
		mDataAsync = new DataAsync();
		mDataAsync.execute(nMode);
	}

	/**
	 * An Xml type passes mResultDataString whatever the mode. Any other type, DataSet included,
	 * picks the parsed field by mode. profileData goes out through a ResponseHeaderData variable,
	 * so MyProfileData must be assignable to that type.
	 */
	@Override
	protected void onPostRequestData(int nMode) {
		if (mListener != null) {
			if (mResultType == ResultDataType.Xml) {
				mListener.onEventResult(nMode, ResultDataType.Xml,
						mResultDataString);
			} else {
				ResponseHeaderData resultData = null;

				switch (nMode) {
				case NATEON_PROFILE_MY_PROFILE:
					resultData = profileData;
					break;
				case NATEON_PROFILE_MODIFY_NICKNAME:
					resultData = headerData;
					break;
				case NATEON_PROFILE_MODIFY_PHOTO:
					resultData = headerData;
					break;
				}

				mListener.onEventResult(nMode, mResultType, resultData);
			}
		}

	}

	/**
	 * Nothing is prepared before a request.
	 */
	@Override
	protected void onPreRequestData(int nMode) {

	}

	/**
	 * For the profile mode, any type other than DataSet takes the raw-text path. For the two
	 * modify modes, a type that is neither DataSet nor Xml calls nothing and leaves the result
	 * fields as they were.
	 */
	@Override
	protected void onRequestData(int nMode) {
		switch (nMode) {
		case NATEON_PROFILE_MY_PROFILE:
			if (mResultType == ResultDataType.DataSet) {
				profileData = getMyProfile();
			} else {
				mResultDataString = getMyProfileXml();
			}
			break;
		case NATEON_PROFILE_MODIFY_NICKNAME:
			if (mResultType == ResultDataType.DataSet) {
				headerData = setModifyNickName(mHttpParams);
			} else if (mResultType == ResultDataType.Xml) {
				mResultDataString = setModifyNickNameXml(mHttpParams);
			}
			break;
		case NATEON_PROFILE_MODIFY_PHOTO:
			if (mResultType == ResultDataType.DataSet) {
				headerData = setModifyProfileImage(mHttpParams);
			} else if (mResultType == ResultDataType.Xml) {
				mResultDataString = setModifyProfileImageXml(mHttpParams);
			}
			break;
		}
	}
}
