/*
 * Read-only view over one visit book entry held in an OpenSDKDataSet, where each getter reads one
 * fixed key. A null data set gives null for strings, 0 for ints and false for isSecret. A missing
 * key gives the same values, and so does an unparsable number.
 */
package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;


public class VisitBooKData
{
	private OpenSDKDataSet mDataSet = null;
	
	public VisitBooKData(OpenSDKDataSet dataSet)
	{
		mDataSet = dataSet;
	}
	
	public String getContent()
	{
		return mDataSet != null ? mDataSet.getString("content") : null;
	}
	
	public String getDecoSrc()
	{
		return mDataSet != null ? mDataSet.getString("decoSrc") : null;
	}
	
	public String getDecoType()
	{
		return mDataSet != null ? mDataSet.getString("decoType") : null;
	}
	
	public boolean isSecret()
	{
		// True only when the stored value is exactly "Y". Any other present value, including "y"
		// or null, gives false, and a missing key also gives false.
		return mDataSet != null ? mDataSet.getBoolean("isSecret",false) : false;
	}
	
	
	public int getItemSeq()
	{
		return mDataSet != null ? mDataSet.getInt("itemSeq",0) : 0;
	}
	
	public int getReplyNo()
	{
		return mDataSet != null ? mDataSet.getInt("replyNo",0) : 0;
	}
	
	
	public int getSeasonNo()
	{
		return mDataSet != null ? mDataSet.getInt("seasonNo",0) : 0;
	}
	
	
	public int getTotalCount()
	{
		// Read from this single entry's data set, so the count is whatever number the entry
		// carries, not the size of a list.
		return mDataSet != null ? mDataSet.getInt("totalCount",0) : 0;
	}
	
	public String getVisitIP()
	{
		return mDataSet != null ? mDataSet.getString("visitIP") : null;
	}
	
	
	public String getWriteDate()
	{
		// Returned as stored, with no trimming of a trailing fractional part.
		return mDataSet != null ? mDataSet.getString("writeDate") : null;
	}
	
	public String getWriterID()
	{
		// The key is "writerId", which differs from the getter's spelling.
		return mDataSet != null ? mDataSet.getString("writerId") : null;
	}
	
	public String getWriterName()
	{
			return mDataSet != null ? mDataSet.getString("writerName") : null;
	}
	
	
	public int getListNo()
	{
		return mDataSet != null ? mDataSet.getInt("listNo",0) : 0;
	}
}
