/*
 * Parses a firmware-check response, sent as UTF-8 XML bytes, into the key/value store inherited
 * from BaseModel, and exposes each field through a typed getter. parseByteData writes values with
 * setValue, and the getters read them back with getValue plus a type code, so a getter works only
 * after a parse has stored a value of the matching Java type under its key. parseJSONObject and
 * toJSONObject move the same store to and from a flat JSONObject. Parse failures are printed and
 * swallowed rather than reported to the caller.
 */
package com.lge.media.lgpocketphoto.model;

import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FWDataModel extends BaseModel{

	/**
	 * These strings serve both as the XML element names matched in parseByteData and as the keys
	 * in the value store, so changing one changes both what is parsed and what the getters read.
	 */
	public static String KEY_REQ_ID = "REQ_ID";
	public static String KEY_RESULT_CD = "RESULT_CD";
	public static String KEY_MSG = "MSG";
	public static String KEY_IMAGE_URL = "IMAGE_URL";
	public static String KEY_UPDATE_CNT = "UPDATE_CNT";
	public static String KEY_IMAGE_SIZE = "IMAGE_SIZE";
	public static String KEY_IMAGE_DIR = "IMAGE_DIR";
	public static String KEY_IMAGE_NAME = "IMAGE_NAME";
	public static String KEY_IMAGE_REV = "IMAGE_REV";
	public static String KEY_IMAGE_VER = "IMAGE_VER";
	public static String KEY_CDN_URL = "CDN_URL";
	public static String KEY_RESPONSE = "RESPONSE";

	private final static String LOG_TAG = "FWDataItem";

	// value type codes passed to getValue: 0 = int, 2 = long, 3 = string
	public String getReqID() {
		return (String) getValue(TYPE_STRING, KEY_REQ_ID);
	}

	/**
	 * The cast needs an Integer stored under the key; parseByteData stores one through
	 * Integer.valueOf, while parseJSONObject stores whatever type org.json produced for the value.
	 */
	public int getResultCd() {
		return (Integer) getValue(TYPE_INTEGER, KEY_RESULT_CD);
	}
	
	public String getMsg() {
		return (String) getValue(TYPE_STRING, KEY_MSG);
	}
	
	public String getImageUrl() {
		return (String) getValue(TYPE_STRING, KEY_IMAGE_URL);
	}

	public int getUpdateCnt() {
		return (Integer) getValue(TYPE_INTEGER, KEY_UPDATE_CNT);
	}

	/**
	 * The cast needs a Long under the key; parseByteData stores one through Long.valueOf, so an
	 * Integer put there by another path would not cast.
	 */
	public long getImageSize() {
		return (Long) getValue(TYPE_LONG, KEY_IMAGE_SIZE);
	}

	public String getImageDir() {
		return (String) getValue(TYPE_STRING, KEY_IMAGE_DIR);
	}
	
	public String getImageName() {
		return (String) getValue(TYPE_STRING, KEY_IMAGE_NAME);
	}

	public String getImageRev() {
		return (String) getValue(TYPE_STRING, KEY_IMAGE_REV);
	}

	public String getImageVer() {
		return (String) getValue(TYPE_STRING, KEY_IMAGE_VER);
	}

	public String getDownloadUrl() {
		return (String) getValue(TYPE_STRING, KEY_CDN_URL);
	}
	
	@Override
	public void parseByteData(byte[] data) {
		try {
			// Bytes are decoded as UTF-8 before parsing, so a response in another encoding would
			// have its non-ASCII text misread.
			String strResult = new String(data,"UTF-8");
			
			Log.d(LOG_TAG, "fwUpgradeCheck result: " + strResult);
			
			Reader strReader = new StringReader(strResult);
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = parserFactory.newPullParser();
			String tag, text;
			xpp.setInput(strReader);

			int eventType = xpp.getEventType();
			// Pull loop: on each start tag whose name matches a key, nextText reads that element's
			// text and leaves the parser on its end tag, and next() then moves past it. Names are
			// matched exactly, at any nesting depth, unknown tags are skipped, and a repeated tag
			// calls setValue again with the later text.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					if(tag.equals(KEY_REQ_ID)){
						text = xpp.nextText();
						setValue(KEY_REQ_ID, text);
					} else if(tag.equals(KEY_RESULT_CD)){
						text = xpp.nextText();
						// Integer.valueOf throws NumberFormatException on empty or non-numeric
						// text; that exception is not caught below, so it leaves this method while
						// values set earlier stay in the store.
						setValue(KEY_RESULT_CD, Integer.valueOf(text));
					} else if(tag.equals(KEY_MSG)){
						text = xpp.nextText();
						setValue(KEY_MSG, text);
					} else if(tag.equals(KEY_IMAGE_URL)){
						text = xpp.nextText();
						setValue(KEY_IMAGE_URL, text);
					} else if(tag.equals(KEY_UPDATE_CNT)){
						text = xpp.nextText();
						setValue(KEY_UPDATE_CNT, Integer.valueOf(text));
					} else if(tag.equals(KEY_IMAGE_SIZE)){
						text = xpp.nextText();
						setValue(KEY_IMAGE_SIZE, Long.valueOf(text));
					} else if(tag.equals(KEY_IMAGE_DIR)){
						text = xpp.nextText();
						setValue(KEY_IMAGE_DIR, text);
					} else if(tag.equals(KEY_IMAGE_NAME)){
						text = xpp.nextText();
						setValue(KEY_IMAGE_NAME, text);
					} else if(tag.equals(KEY_IMAGE_REV)){
						text = xpp.nextText();
						setValue(KEY_IMAGE_REV, text);
					} else if(tag.equals(KEY_IMAGE_VER)){
						text = xpp.nextText();
						setValue(KEY_IMAGE_VER, text);
					} else if(tag.equals(KEY_CDN_URL)){
						text = xpp.nextText();
						setValue(KEY_CDN_URL, text);
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xpp.getName();
					if(tag.equals(KEY_RESPONSE)){
					}else{
					}
					break;
				}
				eventType = xpp.next();
			}
			strReader.close();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void parseJSONObject(String data) {
		try {
			// Copies every top-level key with its raw org.json value, so nested objects and arrays
			// are stored as JSONObject or JSONArray; invalid JSON makes the constructor throw
			// before any value is set.
			JSONObject jsonObject = new JSONObject(data);
	        @SuppressWarnings("rawtypes")
			Iterator iterator = jsonObject.keys();
	        while(iterator.hasNext()) {
	            String key = (String) iterator.next();
	            setValue(key, jsonObject.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "===> JSONException = "+e);
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// With no stored values the result is an empty JSONObject, not null.
			if(mValue!=null){
				for(Map.Entry<String, Object> item : mValue.entrySet()){
					jsonObject.put(item.getKey(), item.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "===> JSONException = "+e);
			
		}
		return jsonObject;
	}
	
}
