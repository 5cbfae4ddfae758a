package com.sollara.android.sdk.api.common.event;

import com.sollara.android.sdk.api.common.ResultDataType;

/**
 * dataSet can be null when the request threw or parsing produced nothing.
 */
public interface ResultEventListener {
	/**
	 * nCommandID별로 해당 결과 데이터를 넘김
	 * @param nCommandID
	 * @param resultType
	 * @param dataSet
	 */
	public void onEventResult(int nCommandID, ResultDataType resultType, Object dataSet);
}
