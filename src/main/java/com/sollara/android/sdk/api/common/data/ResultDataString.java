/*
 * Carries a raw response body as a string, next to the inherited HTTP status code and error
 * message.
 */
package com.sollara.android.sdk.api.common.data;

/**
 * 스트링 결과값 처리 클래스
 */
public class ResultDataString extends HttpStatusData {

    private String mStringResult = null;

    public ResultDataString(String sResult) {
        mStringResult = sResult;
    }

    public String getStringResult() {
        return mStringResult;
    }
}
