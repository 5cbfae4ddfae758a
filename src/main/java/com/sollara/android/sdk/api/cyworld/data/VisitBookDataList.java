/*
 * Exposes the "ArrayOfVisitBook" item of a response as an indexed list of VisitBooKData wrappers.
 * Both methods read that item's child data sets.
 */
package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class VisitBookDataList extends HttpStatusData
{
	private OpenSDKDataSet mDataSet = null;
	
	public VisitBookDataList(OpenSDKDataSet dataSet) {
		mDataSet = dataSet;
	}
	
	public int getVisitBookListCount() {
		return mDataSet != null ? mDataSet.get("ArrayOfVisitBook").getChildCount() : 0;
    }
	
	public VisitBooKData getVisitBookDataItem(int index){
		// Builds a new wrapper on every call. An out-of-range index makes getChild return null, so
		// the wrapper's getters return their null, 0 or false defaults.
		return  mDataSet != null ? new VisitBooKData(mDataSet.get("ArrayOfVisitBook").getChild(index)) : null;
	}

}
