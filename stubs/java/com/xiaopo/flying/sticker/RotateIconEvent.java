/*
 * Stand-in for com.xiaopo.flying.sticker (the StickerView library, as customised for the image PDF creator; not
 * served by the registry): the icon dragged to turn the selected sticker about its centre.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class RotateIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.rotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.finishIconGesture();
    }
}
