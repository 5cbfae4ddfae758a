package com.sollara.android.sdk.api.common;

/**
 * MinihompyCommon parses only for DataSet. Xml and json both receive the raw response string.
 */
public enum ResultDataType {
	/**
	 * Xml 기반
	 */
	Xml,
	/**
	 * dataSet 기반
	 */
	DataSet,
	/**
	 * 출력 데이터가 json
	 */
    json
}
