/*
 * Wraps a response held either as an OpenSDKDataSet or as a JSONObject and reads its "rcode" and
 * "rmsg" entries from it. Each constructor fills one source and leaves the other null.
 */
package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 요청 결과값
 */
public class RetCodeMsgData extends HttpStatusData {

    /**
     * Both getters check this field first, so it is used whenever it is set.
     */
    protected OpenSDKDataSet mDataSet = null;
    protected JSONObject mJSonData = null;

    public RetCodeMsgData(OpenSDKDataSet dataSet) {
        mDataSet = dataSet;
    }

    public RetCodeMsgData(JSONObject jsonData) {
        mJSonData = jsonData;
    }

    public String getRetCode() {
        String sRetCode = null;

        if (mDataSet != null) {
            sRetCode = mDataSet.getString("rcode");
        } else if (mJSonData != null) {
            try {
                // JSONObject.getString throws JSONException when the key is absent, and the empty
                // catch then leaves the result null.
                sRetCode = mJSonData.getString("rcode");
            } catch (JSONException e) {
            }
        }

        return sRetCode;
    }

    public String getMsg() {
        String sMsg = null;

        if (mDataSet != null) {
            sMsg = mDataSet.getString("rmsg");
        } else if (mJSonData != null) {
            try {
                sMsg = mJSonData.getString("rmsg");
            } catch (JSONException e) {
            }
        }

        return sMsg;
    }

}
