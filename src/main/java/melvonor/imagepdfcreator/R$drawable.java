package melvonor.imagepdfcreator;

/**
 * Drawable resource ids; values must match the compiled resource table.
 */
public abstract class R$drawable {
  public static final int enlarge_icon = 2131230913;

  public static final int rotate_icon = 2131231357;

  public static final int sticker_ic_close = 2131231402;
}
