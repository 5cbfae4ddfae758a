/*
 * Reads a single note from a result whose fields sit one level down under "item", not at the top
 * level as in CLogNoteItem. On the data set path each getter takes the first child of the "item"
 * node. On the JSON path it expects "item" to be a JSONObject rather than an array. Every getter
 * walks that path again on each call, nothing is cached, and the data set is used whenever it is
 * non-null. A failed JSON read leaves the initial null or 0 in place.
 */
package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클로그 하나에 대한 정보를 담고있는 데이터 클래스
 */
public class CLogNoteData extends RetCodeMsgData {
	
	/**
	 * 데이터셋을 이용해 파싱하는 api 호출시 사용하는 생성자
	 * @param data
	 */
    public CLogNoteData(OpenSDKDataSet data) {
        super(data);
    }

    /**
     * Json을 이용해 파싱하는 api 호출시 사용하는 생성자
     * @param result
     */
    public CLogNoteData(JSONObject result) {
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
    		// getChild(0) takes only the first "item" child; every getter in this class ignores
    		// any further children.
    		sValue = mDataSet.get("item").getChild(0).getString("id");
    	}
    	else if (mJSonData != null) {
            try {
            	// If "item" is missing, or is an array instead of an object, getJSONObject throws
            	// and the method returns null. The result is the same as when "id" itself is
            	// absent.
            	sValue = mJSonData.getJSONObject("item").getString("id");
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
    		// Example: JSON {"item":{"noteSeq":12}} gives 12, while {"noteSeq":12} without the
    		// wrapper gives 0 because the lookup of "item" fails first.
    		nValue = mDataSet.get("item").getChild(0).getInt("noteSeq", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getJSONObject("item").getInt("noteSeq");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }

    /**
     * 디바이스의 종류
     * @return
     */
    public String getDeviceType() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("deviceType");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("deviceType");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 공개여부
     * @return
     */
    public String getOpenType() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("openType");
    	}
    	else if (mJSonData != null) {
    		try {
    			sValue = mJSonData.getJSONObject("item").getString("openType");
    		} catch (JSONException e) {
    			// Unlike the other getters here, a failed read prints the stack trace before
    			// returning null, so an absent openType shows up in the log.
    			e.printStackTrace();
    		}
    	}
    	return sValue;
    }

    /**
     * 노트작성자와 현재 유저와의 관계
     * @return 
     */
    public String getRelationType() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("relationType");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("relationType");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 노트에 달린 댓글의 개수
     * @return
     */
    public int getCommentCount() 
    {
    	int nValue = 0;
    	if(mDataSet != null) {
    		// This is a stored field inside "item", not a count of the "reply" entries that
    		// CLogCommentList walks.
    		nValue = mDataSet.get("item").getChild(0).getInt("commentCount", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getJSONObject("item").getInt("commentCount");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }

    /**
     * 노트 작성시간
     * @return
     */
    public String getWriteDate() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		// The date comes back as the raw string from the source; nothing here parses it.
    		sValue = mDataSet.get("item").getChild(0).getString("writeDate");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("writeDate");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 고유아이디
     * @return
     */
    public String getWriterID() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("writerId");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("writerId");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 이름
     * @return
     */
    public String getWriterName() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("writerName");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("writerName");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 개인 홈페이지 주소
     * @return
     */
    public String getWriterHomeUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("writerHomeUrl");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("writerHomeUrl");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 이미지 URL
     * @return
     */
    public String getProfileUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("profileUrl");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("profileUrl");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 노트에 포함된 이미지주소
     * @return 
     */
    public String getImgUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("imgUrl");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("imgUrl");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 노트의 본문내용
     * @return
     */
    public String getContents() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.get("item").getChild(0).getString("contents");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("contents");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 이미지 사이즈
     * @return 
     */
    public String getImageSize() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		// The image size is returned as the stored string and is not converted to numbers
    		// here.
    		sValue = mDataSet.get("item").getChild(0).getString("imageSize");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getJSONObject("item").getString("imageSize");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

}
