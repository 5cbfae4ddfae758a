package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 댓글쓰기에 대한 결과를 담아주는 데이터클래스
 */
public class CLogCommentAdd extends RetCodeMsgData {

	/**
	 * 데이터셋을 이용해 파싱할 호출시 사용하는 생성자
	 * @param data
	 */
    public CLogCommentAdd(OpenSDKDataSet data) {
        super(data);
    }
    
    public CLogCommentAdd(JSONObject result) {
        super(result);
    }

    /**
     * 작성된 댓글의 시퀀스값을 가져온다.
     * @return
     */
    public int getCommentSeq() 
    {
    	// Both branches fall back to 0 when "commentSeq" is missing, so a missing value looks the
    	// same as a sequence of 0.
    	int nValue = 0;
    	if(mDataSet != null) {
    		nValue = mDataSet.getInt("commentSeq", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getInt("commentSeq");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }
}
