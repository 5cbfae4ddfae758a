package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Read-only view of one diary entry node. Every getter returns 0 or null when the dataset is null
 * instead of throwing.
 */
public class DiaryItem
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * DiaryItem construct
     * 
     * @param The dataset object
     * @return none
     */
    public DiaryItem(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get item sequence
     * 
     * @param none
     * @return The item sequence
     */
    public int getItemSeq()
    {
        // Integer fields fall back to 0 both for a null dataset and for an absent key, so a stored
        // 0 cannot be told apart from a missing value.
        return (mDataSet != null) ? mDataSet.getInt("itemSeq", 0) : 0;
    }

    /**
     * To get item date
     * 
     * @param none
     * @return The item date
     */
    public String getItemDate()
    {
        return (mDataSet != null) ? mDataSet.getString("itemDate") : null;
    }

    /**
     * To get folder number
     * 
     * @param none
     * @return The folder number
     */
    public int getFolderNo()
    {
        return (mDataSet != null) ? mDataSet.getInt("folderNo", 0) : 0;
    }

    /**
     * To get item title
     * 
     * @param none
     * @return The item title
     */
    public String getTitle()
    {
        return (mDataSet != null) ? mDataSet.getString("title") : null;
    }

    /**
     * To get item open type
     * 
     * @param none
     * @return The item open type
     */
    public String getItemOpenType()
    {
        return (mDataSet != null) ? mDataSet.getString("itemOpen") : null;
    }

    /**
     * To get diary face image code
     * 
     * @param none
     * @return The diary face image code
     */
    public String getFace()
    {
        return (mDataSet != null) ? mDataSet.getString("face") : null;
    }

    /**
     * To get item total count
     * 
     * @param none
     * @return The item total count
     */
    public int getTotalCount()
    {
        // totalCount is read from each entry node, not from the enclosing list.
        return (mDataSet != null) ? mDataSet.getInt("totalCount", 0) : 0;
    }

    /**
     * To get weather information
     * 
     * @param none
     * @return The weather type
     */
    public String getWeatherType()
    {
        return (mDataSet != null) ? mDataSet.getString("weather") : null;
    }

    /**
     * To get writer name
     * 
     * @param none
     * @return The writer name
     */
    public String getWriterName()
    {
        // The remaining string getters pass an explicit null default. The earlier ones use the
        // single-argument lookup.
        return (mDataSet != null) ? mDataSet.getString("writerName", null) : null;
    }

    /**
     * To get write date
     * 
     * @param none
     * @return The write date
     */
    public String getWriteDate()
    {
        return (mDataSet != null) ? mDataSet.getString("writeDate", null) : null;
    }

    /**
     * To get diary content
     * 
     * @param none
     * @return The diary content
     */
    public String getContent()
    {
        return (mDataSet != null) ? mDataSet.getString("content", null) : null;
    }

    /**
     * To get reply count
     * 
     * @param none
     * @return The reply count
     */
    public int getReplyCount()
    {
        return (mDataSet != null) ? mDataSet.getInt("replyCount", 0) : 0;
    }
};
