package com.lge.media.lgpocketphoto.custom.sticker;

import android.view.MotionEvent;

/**
 * What a sticker's corner icon does when it is touched, moved on and released.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
