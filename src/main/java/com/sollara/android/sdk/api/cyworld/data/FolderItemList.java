package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Wraps a response whose folders are the children of the ArrayOfFolder node.
 */
public class FolderItemList extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * To construct folder item list
     * 
     * @param The dataset object
     * @return none
     */
    public FolderItemList(OpenSDKDataSet dataset)
    {
        this.mDataSet = dataset;
    }

    /**
     * To get folder item
     * 
     * @param The folder position
     * @return The instance of folder item
     */
    public FolderItem getFolderItem(int index)
    {
        // No range check is made here; index must be below getFolderListCount().
        return (mDataSet != null) ? new FolderItem(mDataSet.get("ArrayOfFolder").getChild(index)) : null;
    }

    /**
     * To get folder item list count
     * 
     * @param none
     * @return The folder item list count
     */
    public int getFolderListCount()
    {
        return (mDataSet != null) ? mDataSet.get("ArrayOfFolder").getChildCount() : 0;
    }

}
