/*
 * Stand-in for com.xiaopo.flying.sticker (the StickerView library, as customised for the image PDF creator; not
 * served by the registry): whether the sticker view shown can undo and redo.
 */
package com.xiaopo.flying.sticker;

public interface StickerListener {
    void onUnDoListener(boolean canUndo, boolean canRedo);
}
