package com.lge.media.lgpocketphoto.view;

import android.widget.ImageView;

import com.lge.media.lgpocketphoto.util.ImageItem;

/**
 * One job of the thumbnail loader threads: the photo to load and the view waiting for it.
 */
class ImageData {
    ImageView mImgView;
    ImageItem mItem;
    boolean m_bThumb;
    boolean m_bHigh;
    boolean bDirectLoad;

    ImageData(ImageView imgView, ImageItem item, boolean thumb, boolean high) {
        mImgView = imgView;
        mItem = item;
        m_bThumb = thumb;
        m_bHigh = high;
    }
}
