/*
 * Reads member fields from a flat member-info result: id, name, profile image URL and an integer
 * relation value. Each getter tries the inherited data set first and reads the JSON object only
 * when no data set exists. It returns null or 0 when a value cannot be read.
 */
package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 맴버 정보에 대한 결과를 담아주는 데이터클래스
 */
public class CLogMemberInfoData extends RetCodeMsgData {

    /**
     * 데이터셋을 이용해 파싱해야 하는 api 호출시 사용하는 생성자
     * @param data
     */
    public CLogMemberInfoData(OpenSDKDataSet data) {
        super(data);
    }

    public CLogMemberInfoData(JSONObject result) {
        super(result);
    }

    /**
     * 유저 아이디 값을 가져옵니다.
     * @return
     */
    public String getID() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("id");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("id");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 유저 이름 스트링
     * @return
     */
    public String getName() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("name");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("name");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 이미지 url
     * @return
     */
    public String getProfileUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("profileUrl");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("profileUrl");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 관계값 반환
     * @return
     */
    public int getRelation() 
    {
    	// 0 is returned for an absent key and for a stored 0 alike.
    	int nValue = 0;
    	if(mDataSet != null) {
    		nValue = mDataSet.getInt("relation", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getInt("relation");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }
    
    /**
     * 전송 대상자 아이디, 없으면 "0"
     * @return
     */
    public String getSendTo() 
    {
    	// Reads the same "id" key as getID but starts from "0" instead of null. A missing id
    	// therefore stays "0" on the JSON path, and the two-argument getString supplies "0" on the
    	// data set path. Example: a JSON result without "id" gives getID() null and getSendTo()
    	// "0".
    	String sValue = "0";
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("id", "0");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("id");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

}
