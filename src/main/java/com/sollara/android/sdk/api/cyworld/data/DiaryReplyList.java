package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Wraps a response whose diary replies are the children of the ArrayOfMyDiaryReply node.
 */
public class DiaryReplyList extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * DiaryReplyList construct
     * 
     * @param The dataset object
     * @return none
     */
    public DiaryReplyList(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get reply item count of diary
     * 
     * @param none
     * @return The reply item count
     */
    public int getReplyItemListCount()
    {
        return (mDataSet != null) ? mDataSet.get("ArrayOfMyDiaryReply").getChildCount() : 0;
    }

    /**
     * To get reply item
     * 
     * @param The reply position
     * @return The instance of reply item
     */
    public ReplyItem getReplyItem(int index)
    {
        // Returns null for an index at or past the child count, and also when the dataset is null.
        return (mDataSet != null && index < mDataSet.get("ArrayOfMyDiaryReply").getChildCount())
                ? new ReplyItem(mDataSet.get("ArrayOfMyDiaryReply").getChild(index)) : null;
    }
}
