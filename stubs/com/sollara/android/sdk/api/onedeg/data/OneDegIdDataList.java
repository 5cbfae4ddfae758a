// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.api.onedeg.data.OneDegIdDataList (not published): the parsed
// answer of the Cyworld 1-chon (friends) member id list request (no dataset when the request failed).
package com.sollara.android.sdk.api.onedeg.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class OneDegIdDataList extends HttpStatusData {
    private final OpenSDKDataSet mDataSet;

    public OneDegIdDataList(OpenSDKDataSet dataSet) {
        mDataSet = dataSet;
    }
}
