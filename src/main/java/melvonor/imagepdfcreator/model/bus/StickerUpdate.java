/*
 * Serializable message pairing an int id with a Sticker; the addNew flag starts false and changes
 * only through setAddNew.
 */
package melvonor.imagepdfcreator.model.bus;

import com.xiaopo.flying.sticker.Sticker;

import java.io.Serializable;

public class StickerUpdate implements Serializable {
    private int id;
    /**
     * A non-null Sticker must itself be Serializable for Java serialization of this object to
     * succeed, because the field is not transient.
     */
    private Sticker sticker;
    private boolean addNew;

    public StickerUpdate(int id, Sticker sticker) {
        this.id = id;
        this.sticker = sticker;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public boolean isAddNew() {
        return addNew;
    }

    public void setAddNew(boolean addNew) {
        this.addNew = addNew;
    }
}
