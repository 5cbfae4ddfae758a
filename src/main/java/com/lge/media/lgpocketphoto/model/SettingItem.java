/*
 * Holds the data for one row of a settings list: a type, a category, a title, an info value of any
 * type, a view id, a colour for the info text and a badge flag. Only the info, the colour and the
 * badge can be changed after construction.
 */
package com.lge.media.lgpocketphoto.model;

public class SettingItem {
	private int mType = 0;
	private String mCategory = "";
	private String mTitle = "";
	private Object mInfo = "";
	/**
	 * A packed ARGB int with alpha 0xff, so fully opaque; every item starts with this colour until
	 * setInfoTextColor changes it.
	 */
	private int mInfoTextColor = 0xffed99d1;
	private int mViewID = 0;
	private boolean mIsBadgeVisible = false;
	
	/**
	 * The info text colour and the badge flag are not set here and keep their field defaults.
	 */
	public SettingItem(int type,String category, String title, Object info, int id) {
		mType = type;
		mCategory = category;
		mTitle = title;
		mInfo = info;
		mViewID = id;
	}
	
	public int getType() {
		return mType;
	}
	
	public String getCategory() {
		return mCategory;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setInfo(Object info) {
		mInfo = info;
	}
	
	public Object getInfo() {
		return mInfo;
	}
	
	public void setInfoTextColor(int color) {
		mInfoTextColor = color;
	}
	
	public int getInfoTextColor() {
		return mInfoTextColor;
	}
	
	public int getViewID() {
		return mViewID;
	}
	
	public void setBadgeVisible(boolean visible) {
		mIsBadgeVisible = visible;
	}
	
	public boolean isBadgeVisible() {
		return mIsBadgeVisible;
	}
}
