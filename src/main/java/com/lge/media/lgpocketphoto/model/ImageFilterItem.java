package com.lge.media.lgpocketphoto.model;

/**
 * One entry of the editor's filter strip: the filter type (ImageFilterManager.Type_*) and its shown name.
 */
public class ImageFilterItem {
    int mType;
    String mName;

    public ImageFilterItem(int type, String name) {
        mType = type;
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }
}
