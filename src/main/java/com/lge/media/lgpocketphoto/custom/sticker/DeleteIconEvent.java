package com.lge.media.lgpocketphoto.custom.sticker;

import android.view.MotionEvent;

/**
 * Icon that removes the selected sticker, then tells the editor (type 4: close its menus).
 */
public class DeleteIconEvent extends ActionIconEvent {

    public DeleteIconEvent(int type, onActionIconListener listener) {
        super(type, listener);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
        super.onActionUp(stickerView, event);
    }
}
