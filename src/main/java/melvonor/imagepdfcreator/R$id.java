package melvonor.imagepdfcreator;

/**
 * View resource ids used with findViewById; values must match the compiled resource table, so keep
 * them in sync.
 */
public abstract class R$id {
  public static final int a4page = 2131361822;

  public static final int a4pageWrapper = 2131361823;

  public static final int color = 2131362037;

  public static final int edt = 2131362170;

  public static final int img_frame = 2131362267;

  public static final int panelText = 2131362509;

  public static final int recyclerView = 2131362606;

  public static final int sticker_view = 2131362704;

  public static final int tv_cancel = 2131362807;

  public static final int tv_done = 2131362811;

  public static final int txt = 2131362828;

  public static final int viewPager = 2131362856;
}
