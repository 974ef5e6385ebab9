package melvonor.imagepdfcreator;

/**
 * Lets R.id.x, R.layout.x and R.drawable.x name the same ids as the R$id, R$layout and R$drawable
 * classes beside it: each field is typed by that class, so its constants are reached statically.
 */
public final class R {
  public static final R$id id = null;

  public static final R$layout layout = null;

  public static final R$drawable drawable = null;

  public static final R$style style = null;
}
