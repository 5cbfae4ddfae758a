/*
 * Holds a parsed JSONObject that setData stores in a package-private field.
 */
package com.sollara.android.sdk.api.handler;

import org.json.JSONObject;

public class OpenSDKJSonDataSet {
	JSONObject mJSonObject = null;
	
	public void setData(JSONObject input) {
		mJSonObject = input;
	}
}
