package melvonor.imagepdfcreator;

/**
 * Receives the zoom percentage of the sticker being edited.
 */
public interface IStickerListener {
    void onStickerPercentChange(int percent);
}
