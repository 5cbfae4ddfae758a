package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Read-only view of one folder node. Getters return 0 or null when the dataset is null.
 */
public class FolderItem
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * To construct folder item
     * 
     * @param The dataset object
     * @return none
     */
    public FolderItem(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get folder name
     * 
     * @param none
     * @return The folder name
     */
    public String getFolderName()
    {
        return (mDataSet != null) ? mDataSet.getString("folderName") : null;
    }

    /**
     * To get folder number
     * 
     * @param none
     * @return The folder number
     */
    public int getFolderNo()
    {
        // Returns 0 both for a null dataset and for an absent key.
        return (mDataSet != null) ? mDataSet.getInt("folderNo", 0) : 0;
    }

    /**
     * To get folder open setting
     * 
     * @param none
     * @return The folder open setting
     */
    public String getFolderOpen()
    {
        // folderOpen and folderOpenType are separate keys, and each is returned as the raw string.
        return (mDataSet != null) ? mDataSet.getString("folderOpen") : null;
    }

    /**
     * To get folder open type
     * 
     * @param none
     * @return The folder open type
     */
    public String getFolderOpenType()
    {
        return (mDataSet != null) ? mDataSet.getString("folderOpenType") : null;
    }

    /**
     * To get target id
     * 
     * @param none
     * @return The target id
     */
    public String getTID()
    {
        // The target id is read from the key "id".
        return (mDataSet != null) ? mDataSet.getString("id") : null;
    }

    /**
     * To get item count of folder
     * 
     * @param none
     * @return The item count of folder
     */
    public int getItemCount()
    {
        return (mDataSet != null) ? mDataSet.getInt("itemCount", 0) : 0;
    }

}
