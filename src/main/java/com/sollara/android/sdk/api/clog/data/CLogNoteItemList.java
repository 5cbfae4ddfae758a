package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클로그 글의 개수, 글의 내용들을 담고 있는 리스트에 대한 정보를 추출하는 용도의 
 * 데이터 클래스
 * 
 */
public class CLogNoteItemList extends RetCodeMsgData {

    /**
     * 데이터셋을 이용해 파싱할 경우 사용하는 생성자
     * @param data
     */
    public CLogNoteItemList(OpenSDKDataSet data) {
    	super(data);
    }
    
    public CLogNoteItemList(JSONObject result) {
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
     * 클로그 글의 총 개수
     * @return
     */
    public int getTotalCount() 
    {
    	int nValue = 0;
    	if(mDataSet != null) {
    		nValue = mDataSet.getInt("totalCount", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getInt("totalCount");
            } catch (JSONException ignored) {
            }
        }
        return nValue;
    }

    /**
     * 리스트안의 아이템 개수를 반환한다.
     * @return
     */
    public int getItemCount() 
    {
    	int nCount = 0;
    	if(mDataSet != null) {
    		// Counts the entries actually present in "item", independent of "totalCount".
    		nCount = mDataSet.get("item").getChildCount();
    	}
    	else if (mJSonData != null) {
            try {
            	nCount = mJSonData.getJSONArray("item").length();
            } catch (JSONException ignored) {
            }
        }
        return nCount;
    }

    /**
     * 리스트의 해당 위치에 해당하는 곳의 클로그 글의 정보를 추출한다.
     * @param nIndex
     * @return
     */
    public CLogNoteItem getNoteItem(int nIndex)
    {
    	CLogNoteItem noteItem = null;
    	if(mDataSet != null)
    	{
    		// An item is returned only if the index is below both totalCount and the number of
    		// children actually present. For example, totalCount 50 with 10 children returns null
    		// for index 12.
    		int nTotal = mDataSet.getInt("totalCount", 0);
    		if(nIndex < nTotal && nIndex < mDataSet.get("item").getChildCount())
    			return new CLogNoteItem(mDataSet.get("item").getChild(nIndex));
    	}
    	// Reached when the dataset is null or the index failed its checks. A missing "totalCount"
    	// or "item" in the JSON throws and yields null.
    	try {
			if(mJSonData != null && mJSonData.getInt("totalCount") > nIndex)
			{
				JSONArray jsonArray = mJSonData.getJSONArray("item");
				int nCount = jsonArray.length();
				if(jsonArray != null && nCount > nIndex)
					noteItem = new CLogNoteItem(jsonArray.getJSONObject(nIndex));
			}
		} catch (JSONException e) {
		}
    	return noteItem;
    }

}
