package melvonor.imagepdfcreator;

/**
 * Resource ids the image PDF creator hard-codes, one nested class per resource type. The build
 * gives these resources the same ids (--stable-ids), so the values must not change.
 */
public final class R {
  /**
   * Drawable resource ids; values must match the compiled resource table.
   */
  public static final class drawable {
    public static final int enlarge_icon = 2131230913;

    public static final int rotate_icon = 2131231357;

    public static final int sticker_ic_close = 2131231402;
  }

  /**
   * View resource ids used with findViewById; values must match the compiled resource table, so keep
   * them in sync.
   */
  public static final class id {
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

  /**
   * Layout resource ids; values must match the compiled resource table.
   */
  public static final class layout {
    public static final int fragment_creator = 2131558528;

    public static final int fragment_page = 2131558538;

    public static final int item_color = 2131558547;
  }

  /**
   * Theme given to the Matisse picker below API 33.
   */
  public static final class style {
    public static final int Matisse_Dracula = 2131951906;
  }
}
