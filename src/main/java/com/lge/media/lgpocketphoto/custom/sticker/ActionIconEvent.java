package com.lge.media.lgpocketphoto.custom.sticker;

import android.view.MotionEvent;

/**
 * Icon that asks the editor for an action on the selected sticker when tapped
 * (0 favourite, 1 alpha, 2 edit text, 3 text style, 6 clear QR, 7 edit QR).
 */
public class ActionIconEvent implements StickerIconEvent {

    public interface onActionIconListener {
        void onAction(int type, StickerView view);
    }

    protected int mType;
    protected onActionIconListener mListener;

    public ActionIconEvent(int type, onActionIconListener listener) {
        mType = type;
        mListener = listener;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (mListener != null) {
            mListener.onAction(mType, stickerView);
        }
    }
}
