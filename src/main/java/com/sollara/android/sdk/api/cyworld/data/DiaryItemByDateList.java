package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Wraps a response whose diary entries are the children of the ArrayOfMyDiaryItem node.
 */
public class DiaryItemByDateList extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * DiaryItemByDateList construct
     * 
     * @param The dataset object
     * @return none
     */
    public DiaryItemByDateList(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get item count of diary
     * 
     * @param none
     * @return The item count
     */
    public int getDiaryItemListCount()
    {
        return (mDataSet != null) ? mDataSet.get("ArrayOfMyDiaryItem").getChildCount() : 0;
    }

    /**
     * To get diary item data
     * 
     * @param Index in diary item list
     * @return The instance of DiaryItem
     */
    public DiaryItem getDiaryItemData(int index)
    {
        // No range check is made here; index must be below getDiaryItemListCount().
        return (mDataSet != null) ? new DiaryItem(mDataSet.get("ArrayOfMyDiaryItem").getChild(index)) : null;
    }
}
