/*
 * Holds the result of a comment-list request and exposes its "reply" collection both as a count
 * and as indexed CLogCommentItem wrappers, along with the top-level id and note sequence. As in
 * the other result classes, the inherited data set takes precedence, and the JSON object is read
 * only when no data set exists. Looping from 0 to getCommentCount() minus one visits every reply.
 */
package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클로그 글에 달린 댓글 목록을 담고있는 데이터 클래스
 */
public class CLogCommentList extends RetCodeMsgData {

	/**
	 * 데이터셋을 이용해 파싱하는 api 호출시 사용하는 생성자
	 * @param data
	 */
    public CLogCommentList(OpenSDKDataSet data) {
    	super(data);
    }
    
    public CLogCommentList(JSONObject result) {
        super(result);
    }

    /**
     * 유저 아이디값을 가져온다.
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
     * 노트의 시퀀스값을 가져온다.
     * @return
     */
    public int getNoteSeq() 
    {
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

    /**
     * 해당노트에 달린 댓글의 카운트값을 가져옵니다.
     * @return
     */
    public int getCommentCount() 
    {
    	// On the JSON path, a missing or non-array "reply" makes getJSONArray throw, and the count
    	// stays 0.
    	int nCount = 0;
    	if(mDataSet != null) {
    		nCount = mDataSet.get("reply").getChildCount();
    	}
    	else if (mJSonData != null) {
            try {
            	if (mJSonData != null)
            		nCount = mJSonData.getJSONArray("reply").length();
            } catch (JSONException ignored) {
            }
        }
        return nCount;
    }

    /**
     * 리스트의 해당 인덱스에 위치한 아이템을 가져온다.
     * @param nIndex
     * @return
     */
    public CLogCommentItem getCommentItem(int nIndex) 
    {
    	CLogCommentItem commentItem = null;
    	if(mDataSet != null)
    	{
    		// This data set branch has no else. When the index is past the end, control falls
    		// through to the JSON check below, which returns null unless a JSON object is also
    		// present.
    		if(nIndex < mDataSet.get("reply").getChildCount())
    		{
    			return new CLogCommentItem(mDataSet.get("reply").getChild(nIndex));
    		}
    	}
    	if(mJSonData != null)
    	{
    		 try {
    			JSONArray jsonArray = mJSonData.getJSONArray("reply");
    			int nCount = jsonArray.length();
    			// Example: with three replies, index 2 gives the last item, and index 3 leaves
    			// commentItem null.
    			if(nIndex < nCount) {
    				commentItem = new CLogCommentItem(jsonArray.getJSONObject(nIndex));
    			}
            } catch (JSONException ignored) {
            }
    	}
    	return commentItem;
    }

}
