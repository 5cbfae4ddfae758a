package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클로그 쓰기에 대한 결과를 담아주는 데이터 클래스
 */
public class CLogWriteData extends RetCodeMsgData {

	/**
	 * 데이터셋을 이용해 파싱해야 하는 api 호출시 사용하는 생성자
	 * @param data
	 */
    public CLogWriteData(OpenSDKDataSet data) {
        super(data);
    }

    /**
     * Json을 이용해 파싱하는 api 호출시 사용하는 생성자
     * @param result
     */
    public CLogWriteData(JSONObject result) {
        super(result);
    }

    /**
     * 작성된 글의 시퀀스값을 가져온다.
     * @return
     */
    public int getNoteSeq()
    {
    	// 0 is returned when "noteSeq" is missing, or in JSON cannot be read as an int, so callers
    	// cannot tell it from a real sequence of 0.
    	int nValue = 0;
    	if(mDataSet != null) {
    		nValue = mDataSet.getInt("noteSeq", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getInt("noteSeq");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }

}
