/*
 * Stores model data as a string-keyed map of objects, and leaves JSON output and JSON or byte
 * parsing to subclasses. setValue writes non-null entries, and the two getValue methods read them
 * back, the typed one giving defaults for absent numbers and booleans.
 */
package com.lge.media.lgpocketphoto.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Basic data model.
 */
public abstract class BaseModel {
    private static final String LOG_TAG = "BaseModel";

    /**
     * Type codes passed to getValue(int, String) to pick a default; only the integer, float, long
     * and boolean codes have one.
     */
    protected static final int TYPE_INTEGER           = 0;
    protected static final int TYPE_FLOAT             = 1;
    protected static final int TYPE_LONG              = 2;
    protected static final int TYPE_STRING            = 3;
    protected static final int TYPE_BOOLEAN           = 4;
    protected static final int TYPE_OBJECT            = 5;
    protected static final int TYPE_STRING_ARRAY      = 6;
    protected static final int TYPE_INTEGER_ARRAY     = 7;
    // Key/Value data
    protected Map<String, Object> mValue = new HashMap<>();

    public BaseModel() {
        mValue.clear();
    }

    public abstract JSONObject toJSONObject();

    public abstract void parseJSONObject(String data);

    public abstract void parseByteData(byte [] data);

    /**
     * Set Value in Model class
     * @param key String
     * @param Value Object
     */

    public void setValue(String key, Object Value) {
        // Null is ignored rather than stored, so a key keeps its earlier value and setValue cannot
        // remove an entry.
        if (Value == null) {
            return;
        }
        mValue.put(key, Value);
    }

    /**
     * Get Value in Model class
     * @param key String
     * @return Object
     */
    public Object getValue(String key) {
        try {
            return mValue.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get Value in Model class when key & value are invalid.
     * @param type int
     * @param key String
     * @return Object
     */
    public Object getValue(int type, String key) {
        try {
            Object value = mValue.get(key);
            // For an absent key, TYPE_INTEGER returns Integer -1, TYPE_FLOAT -1f, TYPE_LONG -1L
            // and TYPE_BOOLEAN false, while the string, object and array codes fall through and
            // return null.
            if (value == null) {
                switch (type) {
                    case TYPE_INTEGER:
                        return -1;
                    case TYPE_FLOAT:
                        return -1f;
                    case TYPE_LONG:
                        return -1L;
                    case TYPE_BOOLEAN:
                        return false;
                }
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            // Gives the same defaults as for an absent key.
            switch (type) {
                case TYPE_INTEGER:
                    return -1;
                case TYPE_FLOAT:
                    return -1f;
                case TYPE_LONG:
                    return -1L;
                case TYPE_BOOLEAN:
                    return false;
            }
        }

        return null;
    }
}
