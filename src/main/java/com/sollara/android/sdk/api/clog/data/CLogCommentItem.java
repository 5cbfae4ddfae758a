/*
 * Wraps a single comment entry, held either as an OpenSDKDataSet node or as a JSONObject, and
 * reads its fields on demand. CLogCommentList.getCommentItem builds these from elements of its
 * "reply" collection. Each getter checks the data set first and uses the JSON object only when no
 * data set was given. Nothing is parsed or cached up front, so every call reads the source again.
 * Integer getters give 0 and string getters give null when neither source exists or, on the JSON
 * path, when the key is missing.
 */
package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 개별 댓글 아이템에 대한 정보를 담아주는 데이터클래스
 * 
 */
public class CLogCommentItem {

    /**
     * Each constructor sets exactly one of these two fields and leaves the other null, which
     * decides which branch every getter takes.
     */
    private OpenSDKDataSet mDataSet = null;
    private JSONObject mJSonObj = null;

    /**
     * 데이터셋을 이용해 파싱할 때 사용하는 생성자 
     * @param data
     */
    public CLogCommentItem(OpenSDKDataSet data)
    {
    	mDataSet = data;
    }
    
    public CLogCommentItem(JSONObject res) {
        mJSonObj = res;
    }

    /**
     * 해당 댓글 아이템의 시퀀스값을 반환한다.
     * @return
     */
    public int getCommentSeq() 
    {
    	// 0 is returned when both sources are null or when the JSON getInt throws because the key
    	// is absent or not numeric.
    	int nValue = 0;
    	if(mDataSet != null) {
    		nValue = mDataSet.getInt("commentSeq", 0);
    	}
    	else if (mJSonObj != null) {
            try {
            	nValue = mJSonObj.getInt("commentSeq");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }

    /**
     * 부모 댓글의 시퀀스값을 반환한다.
     * JSON 응답에서는 "parentCommnetSeq" 키를 사용한다.
     * @return
     */
    public int getParentCommentSeq() 
    {
    	// This gives 0 when the parent value is absent and also when no source exists, so the
    	// result alone cannot tell those cases apart.
    	int nValue = 0;
    	if(mDataSet != null) {
    		nValue = mDataSet.getInt("parentCommentSeq", 0);
    	}
    	else if (mJSonObj != null) {
            try {
            	nValue = mJSonObj.getInt("parentCommnetSeq");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }

    /**
     * 댓글 본문 내용을 반환한다.
     * @return
     */
    public String getContents() 
    {
    	// On the JSON path, org.json getString turns non-string values such as numbers into text,
    	// so null comes back only when the key is absent.
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("contents");
    	}
    	else if (mJSonObj != null) {
            try {
            	sValue = mJSonObj.getString("contents");
            } catch (JSONException ignored) {
            }
        }
        return sValue;
    }

    /**
     * 댓글을 작성한 날짜를 String 으로 반환한다.
     * @return
     */
    public String getWriteDate() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("writeDate");
    	}
    	else if (mJSonObj != null) {
            try {
            	sValue = mJSonObj.getString("writeDate");
            } catch (JSONException ignored) {
            }
        }
        return sValue;
    }

    /**
     * 댓글 작성자의 아이디를 반환한다.
     * @return
     */
    public String getWriterId() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("writerId");
    	}
    	else if (mJSonObj != null) {
            try {
            	sValue = mJSonObj.getString("writerId");
            } catch (JSONException ignored) {
            }
        }
        return sValue;
    }


    /**
     * 댓글 작성자의 이름을 반환한다.
     * @return
     */
    public String getWriterName() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("writerName");
    	}
    	else if (mJSonObj != null) {
            try {
            	sValue = mJSonObj.getString("writerName");
            } catch (JSONException ignored) {
            }
        }
        return sValue;
    }

    /**
     * 댓글 작성자의 홈페이지 주소를 반환한다 
     * @return
     */
    public String getWriterHomeUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("writerHomeUrl");
    	}
    	else if (mJSonObj != null) {
            try {
            	sValue = mJSonObj.getString("writerHomeUrl");
            } catch (JSONException ignored) {
            }
        }
        return sValue;
    }

    /**
     * 댓글 작성자의 프로파일 이미지를 반환한다.
     * @return
     */
    public String getProfileUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("profileUrl");
    	}
    	else if (mJSonObj != null) {
            try {
            	sValue = mJSonObj.getString("profileUrl");
            } catch (JSONException ignored) {
            }
        }
        return sValue;
    }

}
