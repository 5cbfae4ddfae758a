package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

/**
 * Holds the menu open type from a response, or null when the dataset is null.
 */
public class MenuOpenData extends HttpStatusData
{
    private OpenSDKDataSet mDataSet = null;

    /**
     * MenuOpenData construct
     * 
     * @param The dataset object
     * @return none
     */
    public MenuOpenData(OpenSDKDataSet dataset)
    {
        mDataSet = dataset;
    }
    
    /**
     * To get Menu Open Type
     * 
     * @param none
     * @return The Menu Open Type
     */
    public String getMenuOpenType()
    {
        return (mDataSet != null) ? mDataSet.getString("MenuOpenType") : null;
    }
}
