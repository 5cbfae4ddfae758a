package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이미지업로드를 위한 데이터 아이디를 추출한다.
 * 
 */
public class CLogAddImageData extends RetCodeMsgData {

    /**
     * 데이터셋을 이용하여 파싱하는 api 호출시 사용하는 생성자
     * 
     * @param data
     */
    public CLogAddImageData(OpenSDKDataSet data) {
    	super(data);
    }
    
    public CLogAddImageData(JSONObject result) {
        super(result);
    }

    /**
     * 업로드 한 이미지 아이디를 가져온다.
     * @return
     */
    public String getAttackId() 
    {
    	String sValue = null;
    	// The dataset is read first, and the JSON object only when no dataset was given. If
    	// "attachId" is missing, null comes back instead of an exception.
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("attachId");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("attachId");
            } catch (JSONException e) {
            	sValue = null;
            }
        }
        return sValue;
    }

}
