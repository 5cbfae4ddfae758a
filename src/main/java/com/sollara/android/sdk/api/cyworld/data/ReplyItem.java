/*
 * Read-only view over one reply's OpenSDKDataSet, where each getter looks up one fixed key through
 * getString or getInt. A null data set makes the string getters return null and the int getters
 * return 0. A missing key gives the same values, and so does a number that does not parse.
 */
package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class ReplyItem
{
	private OpenSDKDataSet mDataSet = null;
	
	public ReplyItem(OpenSDKDataSet dataSet)
	{
		mDataSet = dataSet;
	}
	
	public String getContent()
	{
		return mDataSet != null ? mDataSet.getString("content") : null;
	}
	
	public int getParentReplySeq()
	{
		// A result of 0 cannot be told apart from an absent or unparsable key.
		return mDataSet != null ? mDataSet.getInt("parentReplySeq",0) : 0;
}

	public int getReplySeq()
{
		return mDataSet != null ? mDataSet.getInt("replySeq",0) : 0;
	}
	
	public int getTotalReplyCount()
	{
		return mDataSet != null ? mDataSet.getInt("totalReplyCount",0) : 0;
}

	public String getWriteDate()
	{
		return mDataSet != null ? mDataSet.getString("writeDate") : null;
}

	public int getWriteDateDiff()
	{
		return mDataSet != null ? mDataSet.getInt("writeDateDiff",0) : 0;
	}
	
	public String getWriterID()
	{
		// The key is "writerId" in lower camel case, which differs from the getter's spelling.
		return mDataSet != null ? mDataSet.getString("writerId") : null;
}

	public String getWriterName()
	{
		return mDataSet != null ? mDataSet.getString("writerName") : null;
	}
	
	public String getVisitIP()
	{
		return mDataSet != null ? mDataSet.getString("visitIP") : null;
}

	public int getItemSeq()
	{
		return mDataSet != null ? mDataSet.getInt("itemSeq",0) : 0;
}

}
