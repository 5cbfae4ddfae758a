/*
 * Parses JSON text into a JSONObject and wraps it in an OpenSDKJSonDataSet through setData.
 */
package com.sollara.android.sdk.api.handler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSDKJSonParser {
	public OpenSDKJSonParser() {
		
	}
	
	public OpenSDKJSonDataSet parseData(String input)
		throws JSONException, IOException
	{
		
		// Malformed input makes this constructor throw JSONException before any wrapper is
		// created.
		JSONObject jsonobj = new JSONObject(input);
		OpenSDKJSonDataSet openSDKDataSet = new OpenSDKJSonDataSet();
		
		openSDKDataSet.setData(jsonobj);
		
		return openSDKDataSet;
	}
}
