package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클로그 삭제에 대한 결과를 담아주는 데이터 클래스
 */
public class CLogDeleteData extends RetCodeMsgData {

    /**
     * 데이터셋을 이용해 파싱할 호출시 사용하는 생성자
     * @param data
     */
    public CLogDeleteData(OpenSDKDataSet data) {
    	super(data);
    }
    
    public CLogDeleteData(JSONObject result) {
        super(result);
    }

    /**
     * 클로그 삭제 결과 값을 가져온다.
     * @return
     */
    public int getResult() 
    {
    	// 0 is the fallback for a missing or unreadable "result", so it cannot be told apart from
    	// a result actually sent as 0.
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
