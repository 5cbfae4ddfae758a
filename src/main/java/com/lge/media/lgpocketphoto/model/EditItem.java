/*
 * A model whose getters each read one key of the inherited map and cast it: type and icon as int,
 * name as String, and data as an untyped Object.
 */
package com.lge.media.lgpocketphoto.model;

import org.json.JSONObject;

public class EditItem extends BaseModel {
    private static final String LOG_TAG = "EditItem";

    public static String KEY_TYPE = "key_type";
    public static String KEY_ICON = "key_icon";
    public static String KEY_NAME = "key_name";
    public static String KEY_DATA = "key_data";

    public int getType(){
        return (int) getValue(TYPE_INTEGER, KEY_TYPE);
    }

    public int getIcon(){
        return (int) getValue(TYPE_INTEGER, KEY_ICON);
    }

    public String getName(){
        return (String) getValue(TYPE_STRING, KEY_NAME);
    }

    /**
     * Read with TYPE_OBJECT, so the caller must cast the result to whatever type was stored.
     */
    public Object getData(){
        return getValue(TYPE_OBJECT, KEY_DATA);
    }

    @Override
    public void parseByteData(byte[] bytes) {

    }

    @Override
    public void parseJSONObject(String json) {

    }

    @Override
    public JSONObject toJSONObject() {
        return null;

    }
}
