package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class RegisterPhotoItem extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * RegisterPhotoItem construct
     * 
     * @param The dataset object
     * @return none
     */
    public RegisterPhotoItem(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }

    /**
     * To get item key
     * 
     * @param none
     * @return The item key
     */
    public int getRegisterPhotoItemKey()
    {
        // The new key is read from the node keyed "int". Returns -1 when the dataset is null or
        // the key is absent.
        return (mDataSet != null) ? mDataSet.getInt("int", -1) : -1;
    }
}
