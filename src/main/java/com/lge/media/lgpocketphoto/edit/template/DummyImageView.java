package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cell of the hidden one-photo card (template_d1_v/h in idDummyBody) the collage editor draws a
 * newly picked photo into before it takes the picture over into a collage cell.
 */
public class DummyImageView extends ImageView {
    public DummyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
