package melvonor.imagepdfcreator;

/**
 * Told by CreatorFragment whether the current document may lose a page (more than one page).
 */
public interface IDeletable {
    void setDeletable(boolean deletable);
}
