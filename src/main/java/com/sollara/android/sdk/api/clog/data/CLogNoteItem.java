/*
 * Wraps one note from a note list. It reads the same field names as CLogNoteData, but directly
 * from a flat object rather than under an "item" wrapper. CLogNoteItemList.getNoteItem creates
 * these from single elements of its "item" collection. Each getter checks the data set first and
 * falls back to the JSON object only when no data set was given. On the JSON path, a missing key
 * gives null for strings and 0 for integers.
 */
package com.sollara.android.sdk.api.clog.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 개별 클로그 글인 아이템에 대한 정보를 담아주는 데이터클래스
 * 
 */
public class CLogNoteItem {

    /**
     * Each constructor sets only one of these fields. Passing null to either constructor leaves
     * both null, and every getter then returns its default.
     */
    private OpenSDKDataSet mDataSet = null;
    private JSONObject mJSonData = null;
    
    /**
     * 데이터셋을 이용해 파싱할 때 사용하는 생성자
     * @param data
     */
    public CLogNoteItem(OpenSDKDataSet data)
    {
    	mDataSet = data;
    }
    
    public CLogNoteItem(JSONObject result) {
        mJSonData = result;
    }

    /**
     * 유저 아이디 값을 가져온다.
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
     * 해당 클로그 글의 시퀀스값을 가져온다.
     * @return
     */
    public int getNoteSeq() 
    {
    	int nValue = 0;
    	if(mDataSet != null) {
    		// Example: an element {"noteSeq":7} gives 7. An element lacking the key gives 0, the
    		// same result a stored sequence of 0 would give.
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
     * 디바이스의 종류를 가져온다.
     * @return
     */
    public String getDeviceType() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("deviceType");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("deviceType");
            } catch (JSONException e) {
            }
        }
    	return sValue;
    }

    /**
     * 공개여부를 가져온다.
     * @return
     */
    public String getOpenType() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("openType");
    	}
    	else if (mJSonData != null) {
    		try {
    			sValue = mJSonData.getString("openType");
    		} catch (JSONException e) {
    			// A failed openType read prints a stack trace and returns null. Every other getter
    			// in this class drops the exception silently.
    			e.printStackTrace();
    		}
    	}
    	return sValue;
    }

    /**
     * 작성자와 현재 유저와의 친구관계값
     * @return
     */
    public String getRelationType() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("relationType");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("relationType");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 현재노트에 달린 댓글의 개수를 가져옵니다.
     * @return
     */
    public int getCommentCount() 
    {
    	int nValue = 0;
    	if(mDataSet != null) {
    		// Uses the element's own commentCount field; nothing here counts replies.
    		nValue = mDataSet.getInt("commentCount", 0);
    	}
    	else if (mJSonData != null) {
            try {
            	nValue = mJSonData.getInt("commentCount");
            } catch (JSONException e) {
            }
        }
        return nValue;
    }

   /**
    * 해당 클로그가 작성된 시간을 추출한다. 
    * @return
    */
    public String getWriteDate() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		// The write date is passed back as the raw string; any date parsing is left to the
    		// caller.
    		sValue = mDataSet.getString("writeDate");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("writeDate");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 아이디를 가져온다.
     * @return
     */
    public String getWriterID() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("writerId");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("writerId");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 이름을 가져온다.
     * @return
     */
    public String getWriterName() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("writerName");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("writerName");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 홈페이지 주소를 가져온다.
     * @return
     */
    public String getWriterHomeUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("writerHomeUrl");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("writerHomeUrl");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 작성자의 사진주소를 추출한다.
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
            	// On the JSON path, org.json getString turns a non-string value into text, so null
            	// means the key was absent.
            	sValue = mJSonData.getString("profileUrl");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 해당클로그에 포함된 이미지의 주소
     * @return
     */
    public String getImgUrl() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("imgUrl");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("imgUrl");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 클로그의 본문내용을 추출한다.
     * @return
     */
    public String getContents() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		sValue = mDataSet.getString("contents");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("contents");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }

    /**
     * 클로그에 포함된 이미지의 사이즈
     * @return
     */
    public String getImageSize() 
    {
    	String sValue = null;
    	if(mDataSet != null) {
    		// The image size stays a string as stored; no numeric conversion happens here.
    		sValue = mDataSet.getString("imageSize");
    	}
    	else if (mJSonData != null) {
            try {
            	sValue = mJSonData.getString("imageSize");
            } catch (JSONException e) {
            }
        }
        return sValue;
    }
}
