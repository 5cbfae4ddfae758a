package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class RegisterDiaryItem extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * RegisterDiaryItem construct
     * 
     * @param The dataset object
     * @return none
     */
    public RegisterDiaryItem(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get item sequence
     * 
     * @param none
     * @return The item sequence
     */
    public int getRegisterDiaryItemSeq()
    {
        // The new sequence is read from the node keyed "int". Returns -1 when the dataset is null
        // or the key is absent.
        return (mDataSet != null) ? mDataSet.getInt("int", -1) : -1;
    }
}
