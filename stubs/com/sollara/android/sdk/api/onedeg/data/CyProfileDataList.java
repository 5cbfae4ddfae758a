// Stand-in for the Nate OpenSDK's com.sollara.android.sdk.api.onedeg.data.CyProfileDataList (not published): the parsed
// answer of the Cyworld member profile list request (no dataset when the request failed).
package com.sollara.android.sdk.api.onedeg.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class CyProfileDataList extends HttpStatusData {
    private final OpenSDKDataSet mDataSet;

    public CyProfileDataList(OpenSDKDataSet dataSet) {
        mDataSet = dataSet;
    }
}
