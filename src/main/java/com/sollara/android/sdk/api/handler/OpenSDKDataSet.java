/*
 * Maps tag names to OpenSDKDataItem nodes and offers typed reads over them; the response wrappers
 * use these reads to pull fields by key. A missing tag gives null or the caller's default. Request
 * status is judged from the "rcode" and "rmsg" items. append merges another set into this one,
 * concatenating the child lists of items that already have children. Items are shared by reference
 * between merged sets, not copied.
 */
package com.sollara.android.sdk.api.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class OpenSDKDataSet {
	
	protected HashMap<String, OpenSDKDataItem> mDataValueMap = null;
	
	public OpenSDKDataSet() {
		
	}

	public String getResponseCode()
	{
		return getString("rcode");
	}
	
	public boolean isSuccess() {
		String rCode = getString("rcode");
		// Only an exact "RET0000" counts as success. A missing or different rcode gives false.
		return (rCode != null && rCode.compareTo("RET0000") == 0) ? true : false;
	}
	
	public String getResponseMessage()
	{
		return getString("rmsg");
	}
	
	public OpenSDKDataItem get(String itemTag)
	{
		return (mDataValueMap != null) ? mDataValueMap.get(itemTag) : null;
	}
	
	public void set(String itemTag, OpenSDKDataItem dataItem) {
		if (mDataValueMap == null) {
			mDataValueMap = new HashMap<String, OpenSDKDataItem>();
		}
		// A repeated tag replaces the previous item.
		mDataValueMap.put(itemTag, dataItem);
	}
	
	public int getCount() {
		return (mDataValueMap != null) ? mDataValueMap.size() : 0;
	}
	
	public String getString(String itemTag) {
		OpenSDKDataItem findItem = get(itemTag);
		return (findItem != null) ? findItem.getString() : null;
	}
	
	/**
	 * Falls back to defaultValue both when the tag is absent and when its item holds a null value.
	 */
	public String getString(String itemTag, String defaultValue) {
		String result = defaultValue;
		OpenSDKDataItem findItem = get(itemTag);
		if (findItem != null) {
			String value = findItem.getString();
			if (value != null) {
				result = value;
			}
		}
		
		return result;
	}

	public String getDateString(String itemTag)
	{
		return getDateString(itemTag, null);
	}
	
	public String getDateString(String itemTag, String defaultValue)
	{
		String dateStr = getString(itemTag);
		String result = defaultValue;
		
		if (dateStr != null) {
			result = dateStr;
			// Cuts at the last dot, so "a.b.c" becomes "a.b". A string with no dot, or whose only
			// dot is at index 0 such as ".5", is kept whole.
			int pos = dateStr.lastIndexOf(".");
			if (pos > 0) {
				result = dateStr.substring(0, pos);
			}
		}
		
		return result;
	}
	
	public boolean getBoolean(String itemTag, boolean defaultValue) {
		return getBoolean(itemTag, "Y", defaultValue);
	}
	
	public boolean getBoolean(String itemTag, String strForTrue, boolean defaultValue) {
		boolean result = defaultValue;
		OpenSDKDataItem findItem = get(itemTag);
		// Once the tag exists, defaultValue no longer applies, and a null or non-matching value
		// yields false.
		if (findItem != null) {
			String value = findItem.getString();
			if (value != null && (value.compareTo(strForTrue) == 0)) {
				result = true;
			} else {
				result = false;
			}
		}
		
		return result;
	}
	
	public int getInt(String itemTag, int defaultValue) {
		int result = defaultValue;
		OpenSDKDataItem findItem = get(itemTag);
		if (findItem != null) {
			// defaultValue is also passed down, so an unparsable value falls back to it.
			result = findItem.getInt(defaultValue);
		}
		
		return result;
	}
	
	public double getDouble(String itemTag, double defaultValue) {
		double result = defaultValue;
		OpenSDKDataItem findItem = get(itemTag);
		if (findItem != null) {
			result = findItem.getDouble(defaultValue);
		}
		
		return result;
	}
	
	public void remove(String key) {
		if ( mDataValueMap != null) {
			mDataValueMap.remove(key);
		}
	}
	
	public void removeAll() {
		if (mDataValueMap != null) {
			Set<String> keySet = mDataValueMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Each item's attributes and children are cleared before the map is emptied. Items
				// that append shared with another set are the same objects, so they are emptied
				// there too.
				OpenSDKDataItem nfDataItem = mDataValueMap.get(key);
				if (nfDataItem != null) {
					nfDataItem.removeAll();
				}
			}
			
			mDataValueMap.clear();
		}
	}
	
	protected boolean hasChildData(String key) {
		if (mDataValueMap != null && key != null) {
			OpenSDKDataItem nfDataItem = mDataValueMap.get(key);
			if (nfDataItem != null && nfDataItem.hasChild()) {
				return true;
			}
		}
		
		return false;
	}
	
	public void append(OpenSDKDataSet nfDataSet) {
		if (nfDataSet == null || nfDataSet.mDataValueMap == null) {
			return;
		}
		
		// When this set is empty, the other map's entries are copied into a new map, but the items
		// themselves are shared.
		if (mDataValueMap == null || mDataValueMap.isEmpty()) {
			mDataValueMap = new HashMap<String, OpenSDKDataItem>(nfDataSet.mDataValueMap);
		} else {
			Set<String> keySet = nfDataSet.mDataValueMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				OpenSDKDataItem nfDataItem = nfDataSet.mDataValueMap.get(key);
				if (nfDataItem != null) {
					// An item with children is merged by appending the incoming children after the
					// existing ones. For example, 2 existing children plus 3 incoming ones give 5.
					if (nfDataItem.hasChild()) {
						OpenSDKDataItem item = mDataValueMap.get(key);
						if (item != null) {
							int count = nfDataItem.getChildCount();
							for (int i = 0; i < count; i++) {
								item.addChild(nfDataItem.getChild(i));
							}
							// Incoming attributes overwrite same-named attributes on the existing
							// item.
							item.setAttribute(nfDataItem);
						} else {
							mDataValueMap.put(key, nfDataItem);
						}
					} else {
						// A childless item replaces the current entry only when that entry has no
						// children, so a list node is never overwritten by a scalar.
						if (!hasChildData(key)) {
							mDataValueMap.put(key, nfDataItem);	
						}
					}
				}
			}
		}
	}
}
