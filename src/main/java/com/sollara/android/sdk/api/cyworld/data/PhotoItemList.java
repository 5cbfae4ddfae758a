package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Wraps a response whose photos are the children of the ArrayOfPhotoItem node.
 */
public class PhotoItemList extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * PhotoItemList construct
     * 
     * @param The dataset object
     * @return none
     */
    public PhotoItemList(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get item count of photo
     * 
     * @param none
     * @return The item count
     */
    public int getPhotoItemListCount()
    {
        return (mDataSet != null) ? mDataSet.get("ArrayOfPhotoItem").getChildCount() : 0;
    }

    /**
     * To get photo item
     * 
     * @param The photo position
     * @return The instance of photo item
     */
    public PhotoItem getPhotoItem(int index)
    {
        // Returns null for an index at or past the child count, and also when the dataset is null.
        return (mDataSet != null && index < mDataSet.get("ArrayOfPhotoItem").getChildCount())
                ? new PhotoItem(mDataSet.get("ArrayOfPhotoItem").getChild(index)) : null;
    }
}
