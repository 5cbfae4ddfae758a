/*
 * Holds one stroke's paint settings, with defaults of color 0, width 5 and full alpha 255.
 */
package com.lge.media.lgpocketphoto.custom.brush;

import com.lge.media.lgpocketphoto.model.BrushItem;

class PaintOptions {
    int color = 0;
    float strokeWidth = 5.0f;
    int alpha = 255;
    BrushItem.TYPE type;
    int res;

    PaintOptions() {
    }

    PaintOptions (int color, float strokeWidth){
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    PaintOptions (int color, float strokeWidth, int alpha){
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
    }

    /**
     * The int argument becomes color only for COLOR type. For any other type it is stored in res,
     * and color stays 0.
     */
    PaintOptions (BrushItem.TYPE type, int color, float strokeWidth, int alpha) {
        this.type = type;
        if (this.type == BrushItem.TYPE.COLOR) {
            this.color = color;
        } else {
            this.res = color;
        }
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
    }
}
