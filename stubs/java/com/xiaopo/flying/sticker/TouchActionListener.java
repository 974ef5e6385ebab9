/*
 * Stand-in for com.xiaopo.flying.sticker (the StickerView library, as customised for the image PDF creator; not
 * served by the registry): told when the view starts and ends handling a touch (always in pairs).
 */
package com.xiaopo.flying.sticker;

public interface TouchActionListener {
    void onActionDown();

    void onActionUp();
}
