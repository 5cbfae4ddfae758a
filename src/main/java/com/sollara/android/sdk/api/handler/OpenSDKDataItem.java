/*
 * Holds one node of a parsed response tree: a string value, an optional map of string attributes,
 * and an optional named list of child OpenSDKDataSet objects. Values are stored as strings and
 * converted on each read, and a failed parse falls back to the caller's default. The attribute map
 * and child list are created on first write, so every reader checks for null and reports 0, null
 * or the default instead.
 */
package com.sollara.android.sdk.api.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class OpenSDKDataItem {
	protected String mItemValue = null;
	protected HashMap<String, String> mItemAttributes = null;
	protected String mChildDataName = null;
	protected ArrayList<OpenSDKDataSet> mChildDataList = null;
	
	public OpenSDKDataItem() {
		
	}
	
	/**
	 * Returns the raw string as an Object. No conversion is done.
	 */
	public Object get()
	{
		return mItemValue;
	}
	
	public void set(String itemValue) {
		mItemValue = itemValue;
	}
	
	public void setInt(int intValue) {
		mItemValue = Integer.toString(intValue);
	}
	
	public String getString() {
		return mItemValue;
	}
	
	public int getInt() {
		return getInt(0);
	}
	/**
	 * For example, "42" gives 42, while "4.2", "" or a null value give defaultValue, because
	 * NumberFormatException is caught and ignored.
	 */
	public int getInt(int defaultValue) {
		int result = defaultValue;
		if (mItemValue != null) {
			try {
				result = Integer.parseInt(mItemValue);
			} catch (NumberFormatException e) {
			}
		}
		
		return result;
	}
	
	public double getDouble(double defaultValue) {
		double result = defaultValue;
		if (mItemValue != null) {
			try {
				result = Double.parseDouble(mItemValue);
			} catch (NumberFormatException e) {
			}
		}
		
		return result;
	}
	
	public int getAttributeCount() {
		return (mItemAttributes != null) ? mItemAttributes.size() : 0;
	}
	
	public String getAttribute(String name) {
		return (mItemAttributes != null && name != null) ? mItemAttributes.get(name) : null;
	}
	
	/**
	 * Reads the named attribute, not mItemValue, with 0 as the default.
	 */
	public int getIntValue(String name) {
		return getIntAttribute(name,0);
	}
	
	public int getIntAttribute(String name, int defaultValue) {
		int result = defaultValue;
		if (mItemAttributes != null && name != null) {
			String itemAttr = mItemAttributes.get(name);
			if (itemAttr != null) {
				try {
					result = Integer.parseInt(itemAttr);
				} catch (NumberFormatException e) {
				}
			}
		}
		
		return result;
	}
	
	public void setAttribute(String name, String value) {
		// Null or empty names are ignored. A repeated name overwrites the earlier value, and a
		// null value is stored as given.
		if (name != null && name.length() > 0) {
			if (mItemAttributes == null) {
				mItemAttributes = new HashMap<String, String>();
			}
			mItemAttributes.put(name, value);
		}
	}
	
	public void setAttribute(String name, int value) {
		setAttribute(name, Integer.toString(value));
	}
	
	/**
	 * Copies every attribute of dataItem into this item, overwriting any matching names. Its map
	 * can be read directly because a count above 0 means the map exists.
	 */
	public void setAttribute(OpenSDKDataItem dataItem) {
		if (dataItem != null && dataItem.getAttributeCount() > 0) {
			Set<String> keySet = dataItem.mItemAttributes.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = dataItem.mItemAttributes.get(key);
				setAttribute(key, value);
			}
		} else {
			return;
		}
	}
	
	public void addChild(OpenSDKDataSet dataSet) {
		if (mChildDataList == null) {
			mChildDataList = new ArrayList<OpenSDKDataSet>();
		}
		mChildDataList.add(dataSet);
	}
	
	public boolean hasChild() {
		return (mChildDataList != null && mChildDataList.size() > 0) ? true : false;
	}
	
	public OpenSDKDataSet getChild(int index) {
		// A negative or too-large index returns null instead of throwing.
		return (mChildDataList != null && (index >= 0 && index < mChildDataList.size())) ? mChildDataList.get(index) : null;
	}
	
	public OpenSDKDataSet getLastChild() {
		int count = 0;
		// count is assigned inside the condition, so the last child sits at count - 1.
		if (mChildDataList != null && (count = mChildDataList.size()) > 0) {
			return mChildDataList.get(count - 1);
		} else {
			return null;
		}
	}
	
	public int getChildCount() {
		return (mChildDataList != null) ? mChildDataList.size() : 0;
	}
	
	public String getChildName() {
		return mChildDataName;
	}
	
	public void setChildName(String name) {
		mChildDataName = name;
	}

	/**
	 * Clears the attributes and children but leaves mItemValue and the child name as they are.
	 */
	public void removeAll() {
		if (mItemAttributes != null) {
			mItemAttributes.clear();
		}
		if (mChildDataList != null) {
			mChildDataList.clear();
		}
	}
	
	public void remove(int index) {
		if (mChildDataList != null && (index >= 0 && index < mChildDataList.size())) {
			mChildDataList.remove(index);
		}
	}
}
