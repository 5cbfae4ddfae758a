package com.lge.media.lgpocketphoto.model;

import org.json.JSONObject;

public class EditItem extends BaseModel {
    private static final String LOG_TAG = "EditItem";

    public static String KEY_TYPE = "key_type";
    public static String KEY_ICON = "key_icon";
    public static String KEY_NAME = "key_name";
    public static String KEY_DATA = "key_data";

    public int getType(){
        return (int) getValue(0, KEY_TYPE);
    }

    public int getIcon(){
        return (int) getValue(0, KEY_ICON);
    }

    public String getName(){
        return (String) getValue(3, KEY_NAME);
    }

    public Object getData(){
        return getValue(5, KEY_DATA);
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
