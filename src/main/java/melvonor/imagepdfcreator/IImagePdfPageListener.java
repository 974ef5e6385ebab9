package melvonor.imagepdfcreator;

/**
 * Page state reported by CreatorFragment to its activity.
 */
public interface IImagePdfPageListener {
    /**
     * page is 1-based; count is the number of pages.
     */
    void onPageChange(int page, int count);

    /**
     * Whether the page shown holds at least one sticker.
     */
    void onHaveSticker(boolean haveSticker);

    /**
     * Whether any page holds at least one sticker.
     */
    void allStickersChange(boolean haveStickers);
}
