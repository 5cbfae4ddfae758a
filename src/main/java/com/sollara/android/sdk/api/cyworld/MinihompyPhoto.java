/*
 * Runs six remote photo operations over HTTP POST: list photo items, fetch one item, register an
 * item, list replies, register a reply, and upload a photo. Each operation comes in three forms: a
 * blocking call that parses the XML reply into a data object, a blocking call that returns the raw
 * body as a ResultDataString, and a listener call that runs the same work asynchronously. In the
 * listener form, requestData stores the parameters, listener and result type in inherited fields
 * and starts a DataAsync task with the task id. The overridden onRequestData receives such an id,
 * runs the matching blocking call and keeps its result in a field of this class. onPostRequestData
 * then hands that field to the listener. These fields, and the shared mHttpResponse, are
 * overwritten by every request, so overlapping requests on one instance share them.
 */
package com.sollara.android.sdk.api.cyworld;

import android.content.Context;
import android.util.Log;

import com.sollara.android.sdk.api.common.ResultDataType;
import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.common.data.ResultDataString;
import com.sollara.android.sdk.api.common.event.ResultEventListener;
import com.sollara.android.sdk.api.cyworld.data.ImageUploadData;
import com.sollara.android.sdk.api.cyworld.data.PhotoItem;
import com.sollara.android.sdk.api.cyworld.data.PhotoItemList;
import com.sollara.android.sdk.api.cyworld.data.PhotoReplyList;
import com.sollara.android.sdk.api.cyworld.data.RegisterPhotoItem;
import com.sollara.android.sdk.api.cyworld.data.RegisterReplyItem;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;
import com.sollara.android.sdk.api.handler.OpenSDKParser;
import com.sollara.infra.auth.conf.Configuration;
import com.sollara.infra.auth.http.HttpParameter;
import com.sollara.infra.auth.http.RequestMethod;
import com.sollara.infra.auth.xauth.Authorization;

import java.net.HttpURLConnection;

public class MinihompyPhoto extends MinihompyBase implements MinihompyPhotoMethods {

    /**
     * Task ids used as switch keys in onRequestData and onPostRequestData; each listener method
     * passes its own id to requestData, so the six values must stay distinct.
     */
    public static final int CYWORLD_MINIHOMPY_PHOTO_FILE_UPLOAD = 589824;
    public static final int CYWORLD_MINIHOMPY_PHOTO_ITEM = 131074;
    public static final int CYWORLD_MINIHOMPY_PHOTO_ITEM_LIST = 131073;
    public static final int CYWORLD_MINIHOMPY_PHOTO_REGISTER_PHOTO_ITEM = 131075;
    public static final int CYWORLD_MINIHOMPY_PHOTO_REGISTER_REPLY_ITEM = 131077;
    public static final int CYWORLD_MINIHOMPY_PHOTO_REPLY_LIST = 131076;

    /**
     * Set by requestData and read in onPostRequestData; it is not null there because every
     * listener method rejects a null listener before calling requestData.
     */
    private OnMinihompyPhotoResultEventListener mListener = null;

    /**
     * One result slot per operation, filled by onRequestData in DataSet mode and read back by
     * onPostRequestData for the same task id; a slot keeps the last result of its operation until
     * that operation runs again.
     */
    private PhotoItemList mPhotoItemList = null;
    private PhotoItem mPhotoItem = null;
    private RegisterPhotoItem mRegisterPhotoItem = null;
    private PhotoReplyList mReplyItemList = null;
    private ImageUploadData mImageUploadData = null;
    /**
     * Shared by all six operations in string mode, so it always holds the raw result of the most
     * recent string-mode request.
     */
    private ResultDataString mResultDataString = null;
    private RegisterReplyItem mRegisterReplyItem = null;

    private String mFullPath = null;
    private String mFileName = null;


    /**
     * Constructor 미니홈피 생성자
     * @param context : Context
     * @param conf : Minihompy 정보, 권한설정
     */
    public MinihompyPhoto(Context context, Configuration conf){
        // The base constructor runs first, then the context is stored in the inherited mContext
        // field.
        super(context, conf);
        mContext = context;
    }

    public MinihompyPhoto(Context context, Configuration conf, Authorization auth) {
        super(context, conf, auth);
        mContext = context;
    }


    @Override
    protected void onPreRequestData(int taskId) {

    }

    @Override
    protected void onRequestData(int taskId) {
        // Chooses the endpoint by task id and the result form by mResultType. DataSet mode fills
        // the typed slot for that operation, and any other mode fills mResultDataString. An
        // unknown id stores nothing. A failed call stores null, because the blocking methods
        // return null on exceptions.
        switch (taskId){
            case CYWORLD_MINIHOMPY_PHOTO_ITEM_LIST :
                if (mResultType == ResultDataType.DataSet){
                    mPhotoItemList = retrievePhotoItemList(mHttpParams);
                }else{
                    mResultDataString = retrievePhotoItemListXml(mHttpParams);
                }
                break;
            case CYWORLD_MINIHOMPY_PHOTO_ITEM :
                if (mResultType == ResultDataType.DataSet){
                    mPhotoItem = retrievePhotoItem(mHttpParams);
                }else{
                    mResultDataString = retrievePhotoItemXml(mHttpParams);
                }
                break;
            case CYWORLD_MINIHOMPY_PHOTO_REGISTER_PHOTO_ITEM :
                if (mResultType == ResultDataType.DataSet){
                    mRegisterPhotoItem = registerPhotoItem(mHttpParams);
                }else{
                    mResultDataString = registerPhotoItemXml(mHttpParams);
                }
                break;
            case CYWORLD_MINIHOMPY_PHOTO_REPLY_LIST :
                if (mResultType == ResultDataType.DataSet){
                    mReplyItemList = retrievePhotoReplyList(mHttpParams);
                }else{
                    mResultDataString = retrievePhotoReplyListXml(mHttpParams);
                }
                break;

            case CYWORLD_MINIHOMPY_PHOTO_REGISTER_REPLY_ITEM :
                if (mResultType == ResultDataType.DataSet){
                    mRegisterReplyItem = registerPhotoReply(mHttpParams);
                }else{
                    mResultDataString = registerPhotoReplyXml(mHttpParams);
                }
                break;
            case CYWORLD_MINIHOMPY_PHOTO_FILE_UPLOAD :
                if (mResultType == ResultDataType.DataSet){
                    mImageUploadData= setPhotoUploaded(mHttpParams);
                }else{
                    mResultDataString = setPhotoUploadedXml(mHttpParams);
                }
                break;
        }
    }

    @Override
    protected void onPostRequestData(int nMode) {
        // In string mode the shared string result is passed whatever the mode id. In DataSet mode
        // the id selects the slot. For example, CYWORLD_MINIHOMPY_PHOTO_REPLY_LIST delivers
        // mReplyItemList, while an unknown id leaves httpStatusData null, and null is what reaches
        // the listener.
        if (mResultType != ResultDataType.DataSet) {
            mListener.onEventResult(nMode, mResultType, mResultDataString);
        } else {
            HttpStatusData httpStatusData = null;
            switch (nMode) {
                case CYWORLD_MINIHOMPY_PHOTO_ITEM_LIST:
                    httpStatusData = mPhotoItemList;
                    break;
                case CYWORLD_MINIHOMPY_PHOTO_ITEM:
                    httpStatusData = mPhotoItem;
                    break;
                case CYWORLD_MINIHOMPY_PHOTO_REGISTER_PHOTO_ITEM:
                    httpStatusData = mRegisterPhotoItem;
                    break;
                case CYWORLD_MINIHOMPY_PHOTO_REPLY_LIST:
                    httpStatusData = mReplyItemList;
                    break;
                case CYWORLD_MINIHOMPY_PHOTO_REGISTER_REPLY_ITEM:
                    httpStatusData = mRegisterReplyItem;
                    break;
                case CYWORLD_MINIHOMPY_PHOTO_FILE_UPLOAD:
                    httpStatusData = mImageUploadData;
                    break;
                default:
                    break;
            }
            // Every typed result class is assigned to HttpStatusData here, so the listener gets
            // one base type and must use the mode id to know which subclass it holds.
            mListener.onEventResult(nMode, mResultType, httpStatusData);
        }
    }


    @Override
    public PhotoItemList retrievePhotoItemList(HttpParameter[] httpParameters) {
        PhotoItemList photoItemList = null;
        try {
            // Stores the response in the shared mHttpResponse field, not in a local, so a
            // concurrent request on the same instance can replace it between the status check and
            // the body read.
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoItemList/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                    OpenSDKParser parser = new OpenSDKParser();
                    parser.setStartTagName("ArrayOfPhotoItem");
                    // The root tag is also registered as repeatable so that the reply can hold
                    // several PhotoItem children.
                    parser.addRepeatableElementTag("ArrayOfPhotoItem");
                    parser.addHasChildElementTag("PhotoItem");
                    OpenSDKDataSet mDataSet = parser.parseData(mHttpResponse.asString());

                    if (mDataSet != null) {
                        photoItemList = new PhotoItemList(mDataSet);
                        photoItemList.setHttpStatusCode(mHttpResponse.getStatusCode());
                    }

                } else {
                    photoItemList = new PhotoItemList(null);
                    photoItemList.setHttpStatusCode(mHttpResponse.getStatusCode());
                    photoItemList.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            // Every exception, including parse failures, is only logged, and the method falls
            // through to return null.
            Log.e("Nate OpenSDK", e.toString());
        }
        return photoItemList;
    }

    @Override
    public ResultDataString retrievePhotoItemListXml(HttpParameter[] httpParameters) {
        ResultDataString resultDataString = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoItemList/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    resultDataString = new ResultDataString(mHttpResponse.asString());
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                } else {
                    resultDataString = new ResultDataString(null);
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                    resultDataString.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return resultDataString;
    }

    @Override
    public boolean retrievePhotoItemListListener(HttpParameter[] httpParameters, ResultDataType resultDataType, OnMinihompyPhotoResultEventListener listener) {
        boolean isResult = false;
        if (listener != null) {
            requestData(CYWORLD_MINIHOMPY_PHOTO_ITEM_LIST, httpParameters, resultDataType, listener);
            isResult = true;
        }
        return isResult;
    }

    @Override
    public PhotoItem retrievePhotoItem(HttpParameter[] httpParameters) {
        PhotoItem photoItem = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoItem/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    OpenSDKParser parser = new OpenSDKParser();
                    parser.setStartTagName("PhotoItem");
                    OpenSDKDataSet mDataSet = parser.parseData(mHttpResponse.asString());

                    if (mDataSet != null) {
                        photoItem = new PhotoItem(mDataSet);
                        photoItem.setHttpStatusCode(mHttpResponse.getStatusCode());
                    }

                } else {
                    photoItem = new PhotoItem(null);
                    photoItem.setHttpStatusCode(mHttpResponse.getStatusCode());
                    photoItem.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return photoItem;
    }

    @Override
    public ResultDataString retrievePhotoItemXml(HttpParameter[] httpParameters) {
        ResultDataString resultDataString = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoItem/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    resultDataString = new ResultDataString(mHttpResponse.asString());
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                } else {
                    resultDataString = new ResultDataString(null);
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                    resultDataString.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return resultDataString;
    }

    @Override
    public boolean retrievePhotoItemListener(HttpParameter[] httpParameters, ResultDataType resultDataType, OnMinihompyPhotoResultEventListener listener) {
        boolean isResult = false;
        if (listener != null) {
            requestData(CYWORLD_MINIHOMPY_PHOTO_ITEM, httpParameters, resultDataType, listener);
            isResult = true;
        }
        return isResult;
    }

    @Override
    public RegisterPhotoItem registerPhotoItem(HttpParameter[] httpParameters) {
        RegisterPhotoItem registerPhotoItem = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    OpenSDKParser parser = new OpenSDKParser();
                    parser.setStartTagName("ArrayOfint");
                    OpenSDKDataSet mDataSet = parser.parseData(mHttpResponse.asString());

                    if (mDataSet != null) {
                        registerPhotoItem = new RegisterPhotoItem(mDataSet);
                        registerPhotoItem.setHttpStatusCode(mHttpResponse.getStatusCode());
                    }

                } else {
                    registerPhotoItem = new RegisterPhotoItem(null);
                    registerPhotoItem.setHttpStatusCode(mHttpResponse.getStatusCode());
                    registerPhotoItem.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return registerPhotoItem;
    }

    @Override
    public ResultDataString registerPhotoItemXml(HttpParameter[] httpParameters) {
        ResultDataString resultDataString = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    resultDataString = new ResultDataString(mHttpResponse.asString());
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                } else {
                    resultDataString = new ResultDataString(null);
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                    resultDataString.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return resultDataString;
    }

    @Override
    public boolean registerPhotoItemListener(HttpParameter[] httpParameters, ResultDataType resultDataType, OnMinihompyPhotoResultEventListener listener) {
        boolean isResult = false;
        // Unlike the read operations, this requires both parameters and listener; if either is
        // null it returns false and nothing is sent.
        if (httpParameters != null && listener != null) {
            requestData(CYWORLD_MINIHOMPY_PHOTO_REGISTER_PHOTO_ITEM, httpParameters, resultDataType, listener);
            isResult = true;
        }
        return isResult;
    }

    @Override
    public PhotoReplyList retrievePhotoReplyList(HttpParameter[] httpParameters) {
        PhotoReplyList photoReplyList = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoReplyList/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                    OpenSDKParser parser = new OpenSDKParser();
                    parser.setStartTagName("ArrayOfPhotoReply");
                    parser.addRepeatableElementTag("ArrayOfPhotoReply");
                    parser.addHasChildElementTag("PhotoReply");
                    OpenSDKDataSet mDataSet = parser.parseData(mHttpResponse.asString());

                    if (mDataSet != null) {
                        photoReplyList = new PhotoReplyList(mDataSet);
                        photoReplyList.setHttpStatusCode(mHttpResponse.getStatusCode());
                    }

                } else {
                    photoReplyList = new PhotoReplyList(null);
                    photoReplyList.setHttpStatusCode(mHttpResponse.getStatusCode());
                    photoReplyList.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return photoReplyList;
    }

    @Override
    public ResultDataString retrievePhotoReplyListXml(HttpParameter[] httpParameters) {
        ResultDataString resultDataString = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RetrievePhotoReplyList/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    resultDataString = new ResultDataString(mHttpResponse.asString());
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                } else {
                    resultDataString = new ResultDataString(null);
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                    resultDataString.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return resultDataString;
    }

    @Override
    public boolean retrievePhotoReplyListListener(HttpParameter[] httpParameters, ResultDataType resultDataType, OnMinihompyPhotoResultEventListener listener) {
        boolean isResult = false;
        if (listener != null) {
            requestData(CYWORLD_MINIHOMPY_PHOTO_REPLY_LIST, httpParameters, resultDataType, listener);
            isResult = true;
        }
        return isResult;
    }

    @Override
    public ResultDataString registerPhotoReplyXml(HttpParameter[] httpParameters) {
        ResultDataString resultDataString = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoReply/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    resultDataString = new ResultDataString(mHttpResponse.asString());
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                } else {
                    resultDataString = new ResultDataString(null);
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                    resultDataString.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return resultDataString;
    }

    @Override
    public RegisterReplyItem registerPhotoReply(HttpParameter[] httpParameters) {
        RegisterReplyItem registerReplyItem = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoReply/v1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                    OpenSDKParser parser = new OpenSDKParser();
                    parser.setStartTagName("int");
                    OpenSDKDataSet mDataSet = parser.parseData(mHttpResponse.asString());

                    if (mDataSet != null) {
                        registerReplyItem = new RegisterReplyItem(mDataSet);
                        registerReplyItem.setHttpStatusCode(mHttpResponse.getStatusCode());
                    }

                } else {
                    registerReplyItem = new RegisterReplyItem(null);
                    registerReplyItem.setHttpStatusCode(mHttpResponse.getStatusCode());
                    registerReplyItem.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return registerReplyItem;
    }

    @Override
    public boolean registerPhotoReplylistener(HttpParameter[] httpParameters, ResultDataType resultDataType, OnMinihompyPhotoResultEventListener listener) {
        boolean isResult = false;
        if (listener != null) {
            requestData(CYWORLD_MINIHOMPY_PHOTO_REGISTER_REPLY_ITEM, httpParameters, resultDataType, listener);
            isResult = true;
        }
        return isResult;
    }

    /* 사진 */

    @Override
    public ImageUploadData setPhotoUploaded(HttpParameter[] httpParameters) {
        ImageUploadData imageUploadData = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/CyPhotoRestApi/V1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                    OpenSDKParser parser = new OpenSDKParser();
                    parser.setStartTagName("Data");
                    OpenSDKDataSet mDataSet = parser.parseData(mHttpResponse.asString());

                    if (mDataSet != null) {
                        imageUploadData = new ImageUploadData(mDataSet);
                        imageUploadData.setHttpStatusCode(mHttpResponse.getStatusCode());
                    }

                } else {
                    imageUploadData = new ImageUploadData(null);
                    imageUploadData.setHttpStatusCode(mHttpResponse.getStatusCode());
                    imageUploadData.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return imageUploadData;
    }

    @Override
    public ResultDataString setPhotoUploadedXml(HttpParameter[] httpParameters) {
        ResultDataString resultDataString = null;
        try {
            mHttpResponse = http.request(RequestMethod.POST, "https://openapi.nate.com/OApi/CyPhotoRestApi/V1", httpParameters, auth);

            if (mHttpResponse != null) {
                if (mHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    resultDataString = new ResultDataString(mHttpResponse.asString());
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                } else {
                    resultDataString = new ResultDataString(null);
                    resultDataString.setHttpStatusCode(mHttpResponse.getStatusCode());
                    resultDataString.setErrorMessage(mHttpResponse.asString());
                }
            }
        } catch (Exception e) {
            Log.e("Nate OpenSDK", e.toString());
        }
        return resultDataString;
    }

    @Override
    public boolean setPhotoUploadedListener(HttpParameter[] httpParameters, ResultDataType resultDataType, OnMinihompyPhotoResultEventListener listener) {
        boolean isResult = false;
        // Both parameters and listener must be non-null; otherwise it returns false and no upload
        // is started.
        if (httpParameters != null && listener != null) {
            requestData(CYWORLD_MINIHOMPY_PHOTO_FILE_UPLOAD, httpParameters, resultDataType, listener);
            isResult = true;
        }
        return isResult;
    }

    /* private method */
    private void requestData(int nMode, HttpParameter[] httpParameters, ResultDataType resultDataType, OnMinihompyPhotoResultEventListener listener) {
        mHttpParams = httpParameters;
        mListener = listener;
        mResultType = resultDataType;

        // A new DataAsync is created for each request instead of reusing the previous one.
        mDataAsync = new DataAsync();
        mDataAsync.execute(nMode);
    }

    /**
     * Adds no methods to ResultEventListener; it only narrows the listener type that this class's
     * async methods accept.
     */
    public interface OnMinihompyPhotoResultEventListener extends ResultEventListener {
    }
}
