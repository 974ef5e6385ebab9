package melvonor.imagepdfcreator;

/**
 * Layout resource ids; values must match the compiled resource table.
 */
public abstract class R$layout {
  public static final int fragment_creator = 2131558528;

  public static final int fragment_page = 2131558538;

  public static final int item_color = 2131558547;
}
