/*
 * Holds one brush choice, all fixed at construction: whether it is a color or a resource, a
 * thumbnail value, a select value, an array of draw values and a description.
 */
package com.lge.media.lgpocketphoto.model;

public class BrushItem {
    public enum TYPE {
	COLOR,
	RESOURCE
    }
    
    TYPE mType;
    int mThumb;
    int mSelect;
    int[] mDraw;
    String mDes;
    
    public BrushItem(TYPE type, int thumb, int select, int[] draw, String des) {
	mType = type;
	mThumb = thumb;
	mSelect = select;
	mDraw = draw;
	mDes = des;
    }
    
    public TYPE getType() {
	return mType;
    }
    
    public int getThumb() {
	return mThumb;
    }
    
    public int getSelect() {
	return mSelect;
    }
    
    public int[] getDraw() {
	return mDraw;
    }
    
    /**
     * An index at or past the end falls back to 0; for example, index 5 on a 3-item array returns
     * mDraw[0]. The array must be non-empty and the index non-negative.
     */
    public int getDrawItem(int index) {
	if (mDraw.length <= index) {
	    index = 0;
	}
	
	return mDraw[index];
    }
    
    public String getDes() {
	return mDes;
    }
}
