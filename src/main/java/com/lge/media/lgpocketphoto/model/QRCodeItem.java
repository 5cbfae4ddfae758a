/*
 * Holds one entry of a QR code input form (title, check flag, hint, entered info and input type)
 * in BaseModel's key/value store. getData builds the text to encode by putting the prefix chosen
 * by the input type in front of the entered info. The JSON and byte-parsing hooks are empty, so
 * this model is filled only through its setters.
 */
package com.lge.media.lgpocketphoto.model;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class QRCodeItem extends BaseModel{
	private final static String LOG_TAG = "QRCodeItem";

	/**
	 * getData maps these codes to prefixes: 0 "When-", 1 "N:", 2 "TEL:", 3 "EMAIL:", 4 "URL:", 5
	 * "geo:", 6 "Memo-".
	 */
	public static final int INPUT_TYPE_DATE = 0;
	public static final int INPUT_TYPE_NAME = 1;
	public static final int INPUT_TYPE_PHONE = 2;
	public static final int INPUT_TYPE_EMAIL = 3;
	public static final int INPUT_TYPE_URL = 4;
	public static final int INPUT_TYPE_GEO = 5;
	public static final int INPUT_TYPE_MEMO = 6;

	public static final String DATA_TYPE_ADDRESS = "Address-";
	public static final String DATA_TYPE_DATE = "When-";
	public static final String DATA_TYPE_EMAIL = "EMAIL:";
	public static final String DATA_TYPE_GEO = "geo:";
	public static final String DATA_TYPE_MAILTO = "mailto:";
	public static final String DATA_TYPE_MECARD = "MECARD:";
	public static final String DATA_TYPE_MEMO = "Memo-";
	public static final String DATA_TYPE_NAME = "N:";
	public static final String DATA_TYPE_NOTE = "NOTE:";
	public static final String DATA_TYPE_PHONE = "TEL:";
	public static final String DATA_TYPE_TEL = "tel:+";
	public static final String DATA_TYPE_URL = "URL:";
	public static final String DATA_TYPE_URL_1 = "url-";

	public static final String KEY_TITLE = "key_title";
	public static final String KEY_IS_CHECK = "key_is_check";
	public static final String KEY_HINT = "key_hint";
	public static final String KEY_INFO = "key_info";
	public static final String KEY_INPUT_TYPE = "key_input_type";


	public QRCodeItem(){
		super();
	}

	// value type codes passed to getValue: 0 = int, 3 = string, 4 = boolean
	public String getTitle() {
		return (String) getValue(TYPE_STRING, KEY_TITLE);
	}
	/**
	 * Unboxing requires a Boolean stored under KEY_IS_CHECK; setCheck stores one.
	 */
	public boolean isCheck() {
		return (Boolean) getValue(TYPE_BOOLEAN, KEY_IS_CHECK);
	}
	public String getHint() {
		return (String) getValue(TYPE_STRING, KEY_HINT);
	}
	public String getInfo() {
		return (String) getValue(TYPE_STRING, KEY_INFO);
	}
	public int getInputType() {
		return (Integer) getValue(TYPE_INTEGER, KEY_INPUT_TYPE);
	}

	public void setCheck(boolean is) {
		setValue(KEY_IS_CHECK, is);
	}
	public void setHint(String hint) {
		setValue(KEY_HINT, hint);
	}
	public void setInfo(String info) {
		setValue(KEY_INFO, info);
	}

	/**
	 * For input type 2 and info "0101" the result is "TEL:0101"; an input type outside 0 to 6 adds
	 * no prefix and returns the info alone.
	 */
	public String getData() {
		StringBuffer sf = new StringBuffer();
		switch (getInputType()) {
		case INPUT_TYPE_DATE:
			sf.append(DATA_TYPE_DATE);
			break;
		case INPUT_TYPE_NAME:
			sf.append(DATA_TYPE_NAME);
			break;
		case INPUT_TYPE_PHONE:
			sf.append(DATA_TYPE_PHONE);
			break;
		case INPUT_TYPE_EMAIL:
			sf.append(DATA_TYPE_EMAIL);
			break;
		case INPUT_TYPE_URL:
			sf.append(DATA_TYPE_URL);
			break;
		case INPUT_TYPE_GEO:
			sf.append(DATA_TYPE_GEO);
			break;
		case INPUT_TYPE_MEMO:
			sf.append(DATA_TYPE_MEMO);
			break;
		}
		// StringBuffer.append turns a null info into the text "null", so an empty form entry
		// should be stored as "" instead.
		sf.append(getInfo());
		try {
			// Encodes with the platform default charset and decodes as UTF-8; where the default is
			// UTF-8, as on Android, the text comes back unchanged. Null is returned only if the
			// UTF-8 decode throws.
			return (new String(new String(sf).getBytes(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public JSONObject toJSONObject() {
		return null;
	}
	@Override
	public void parseJSONObject(String data) {

	}
	@Override
	public void parseByteData(byte[] data) {
	}

}
