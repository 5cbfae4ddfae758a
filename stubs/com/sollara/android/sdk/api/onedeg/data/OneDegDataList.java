// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.api.onedeg.data.OneDegDataList (not published): the parsed
// answer of the Cyworld 1-chon (friends) list request (no dataset when the request failed).
package com.sollara.android.sdk.api.onedeg.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class OneDegDataList extends HttpStatusData {
    private final OpenSDKDataSet mDataSet;

    public OneDegDataList(OpenSDKDataSet dataSet) {
        mDataSet = dataSet;
    }
}
