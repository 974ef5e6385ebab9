package melvonor.imagepdfcreator.model.bus;

/**
 * Posted before the PDF is written: every page locks its stickers, hiding the selection.
 */
public class LockAction {
}
