/*
 * Reads a reply's receivers node: its child count, and the receiver string of the child at a given
 * index, which is null when the index is not below that count.
 */
package com.sollara.android.sdk.api.nateon.data;

import com.sollara.android.sdk.api.handler.OpenSDKDataSet;

public class SendNoteData extends ResponseHeaderData {

	public SendNoteData(OpenSDKDataSet oDataSet) {
		super(oDataSet);
	}

	public int getReceiverListSize() {
		return mDataSet != null ? mDataSet.get("receivers").getChildCount() : 0;
	}

	public String getReceiverFromIndex(int nIndex) {
		return mDataSet != null ? (nIndex < mDataSet.get("receivers")
				.getChildCount()) ? mDataSet.get("receivers")
				.getChild(nIndex).getString("receiver") : null : null;
	}
}
