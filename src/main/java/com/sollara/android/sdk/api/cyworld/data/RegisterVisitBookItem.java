/*
 * Wraps a response data set and reads a registered visit book entry's sequence number from its
 * "int" item.
 */
package com.sollara.android.sdk.api.cyworld.data;

import com.sollara.android.sdk.api.common.data.HttpStatusData;
import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class RegisterVisitBookItem extends HttpStatusData
{
	private OpenSDKDataSet mDataSet = null;

	public RegisterVisitBookItem(OpenSDKDataSet dataSet) {
		mDataSet = dataSet;
	}
	
	public int getRegisterVisitBookItemSeq()
    {
        // Gives -1 when the set is null, the key is missing or its value does not parse as an
        // integer.
        return mDataSet != null ? mDataSet.getInt("int", -1) : -1;
    }
}
