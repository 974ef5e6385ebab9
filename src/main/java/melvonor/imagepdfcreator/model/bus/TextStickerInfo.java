package melvonor.imagepdfcreator.model.bus;

/**
 * Text and colour of a tapped text sticker, posted so the text panel can edit it.
 */
public class TextStickerInfo {
    private String text;
    private int color;

    public TextStickerInfo(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
