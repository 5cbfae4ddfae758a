/*
 * Holds the three drawable resource ids of one numbered letter frame (a thumbnail plus vertical
 * and horizontal versions), resolved once at construction from names built out of the id, along
 * with a description.
 */
package com.lge.media.lgpocketphoto.model;

import android.content.Context;

public class LetterItem extends BaseFrameItem {
	private final static String FRAME_NAME = "l_";
	private final static String H = "h";
	private final static String V = "v";
	private final static String THUMB_NAME = "thumb_l";

	private int mThumbRes = 0;
	private int mVerticalFrameRes = 0;
	private int mHorizontalFrameRes = 0;
	private String mDesc;

	/**
	 * For id 3 the names looked up are "thumb_l3", "l_3v" and "l_3h", which keeps these resources
	 * apart from FrameItem's "t_" set.
	 */
	public LetterItem(Context packageContext, int id, String desc) {
		super(packageContext);
		mThumbRes = getDrawableId(THUMB_NAME + id);
		mVerticalFrameRes = getDrawableId(FRAME_NAME + id + V);
		mHorizontalFrameRes = getDrawableId(FRAME_NAME + id + H);
		mDesc = desc;
	}

	@Override
	public int getThumbResID() {
		return mThumbRes;
	}

	@Override
	public int getFrameResID(int orientation) {
		// 0 selects the vertical frame and 1 the horizontal; any other value falls back to the
		// vertical frame.
		switch (orientation) {
		case 0:
			return mVerticalFrameRes;
		case 1:
			return mHorizontalFrameRes;
		default:
			return mVerticalFrameRes;
		}
	}

	@Override
	public String getDesc() {
		return mDesc;
	}

}
