package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Read-only view of one photo node, as returned by PhotoItemList.getPhotoItem. Getters return 0,
 * false or null when the dataset is null.
 */
public class PhotoItem extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * PhotoItem construct
     * 
     * @param The dataset object
     * @return none
     */
    public PhotoItem(OpenSDKDataSet dataset)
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
     * To get writer ID
     * 
     * @param none
     * @return The writer id
     */
    public String getWriterID()
    {
        return (mDataSet != null) ? mDataSet.getString("writerId") : null;
    }

    /**
     * To get writer name
     * 
     * @param none
     * @return The writer name
     */
    public String getWriterName()
    {
        return (mDataSet != null) ? mDataSet.getString("writerName") : null;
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
     * To get write date
     * 
     * @param none
     * @return The write date
     */
    public String getWriteDate()
    {
        return (mDataSet != null) ? mDataSet.getString("writeDate") : null;
    }

    /**
     * To get photo url
     * 
     * @param none
     * @return The photo url
     */
    public String getPhotoVmUrl()
    {
        // Returned as the raw string stored under photoVmUrl.
        return (mDataSet != null) ? mDataSet.getString("photoVmUrl") : null;
    }

    /**
     * To get photo size
     * 
     * @param none
     * @return The photo size
     */
    public int getPhotoSize()
    {
        // Read as an integer, defaulting to 0.
        return (mDataSet != null) ? mDataSet.getInt("photoSize", 0) : 0;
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

    /**
     * To get scrap count
     * 
     * @param none
     * @return The scrap count
     */
    public int getScrapCount()
    {
        return (mDataSet != null) ? mDataSet.getInt("scrapCount", 0) : 0;
    }

    /**
     * To get tag count
     * 
     * @param none
     * @return The tag count
     */
    public int getTagCount()
    {
        return (mDataSet != null) ? mDataSet.getInt("tagCount", 0) : 0;
    }

    /**
     * To get person tag count
     * 
     * @param none
     * @return The person tag count
     */
    public int getPersonTagCount()
    {
        return (mDataSet != null) ? mDataSet.getInt("personTagCount", 0) : 0;
    }

    /**
     * To check whether scrap is open
     * 
     * @param none
     * @return If scrap is open, return "true" otherwise return "false"
     */
    public boolean isScrapOpen()
    {
        // Flags fall back to false both for a null dataset and for an absent key.
        return (mDataSet != null) ? mDataSet.getBoolean("isScrapOpen", false) : false;
    }

    /**
     * To check whether search is open
     * 
     * @param none
     * @return If search is open, return "true" otherwise return "false"
     */
    public boolean isSearchOpen()
    {
        return (mDataSet != null) ? mDataSet.getBoolean("isSearchOpen", false) : false;
    }

    /**
     * To get item open type
     * 
     * @param none
     * @return The item open type
     */
    public String getItemOpen()
    {
        // Returned as the raw string from itemOpen, not as a boolean like the scrap and search
        // flags.
        return (mDataSet != null) ? mDataSet.getString("itemOpen") : null;
    }

    /**
     * To get item total count
     * 
     * @param none
     * @return The item total count
     */
    public int getTotalCount()
    {
        // totalCount is read from each photo node, not from the enclosing list.
        return (mDataSet != null) ? mDataSet.getInt("totalCount", 0) : 0;
    }

    /**
     * To get item content
     * 
     * @param none
     * @return The item content
     */
    public String getContent()
    {
        return (mDataSet != null) ? mDataSet.getString("content") : null;
    }
}
