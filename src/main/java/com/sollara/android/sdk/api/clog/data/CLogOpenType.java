package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공개여부 수정시 리턴되는 데이터 클래스
 */
public class CLogOpenType extends RetCodeMsgData {

	/**
	 * 데이터셋을 이용해 파싱해야 하는 api 호출시 사용하는 생성자
	 * @param data
	 */
    public CLogOpenType(OpenSDKDataSet data) {
    	super(data);
    }
    
    public CLogOpenType(JSONObject result) {
        super(result);
    }

    /**
     * 공개여부 수정 결과값을 가져온다.
     * @return
     */
    public int getResult() 
    {
    	// A missing or unreadable "result" returns 0, which cannot be told apart from a result of
    	// 0 sent by the server.
    	int nValue = 0;
    	if(mDataSet != null) {
    		nValue = mDataSet.getInt("result", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getInt("result");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }
}
