/*
 * Resource tables that let styled attributes be read for RecyclerView and related color, font and
 * gradient resources. Each int array lists attribute resource ids, filled once in the static
 * block. The int constants are positions in the RecyclerView array, so a value read from a
 * TypedArray built from that array is found by index. For example, RecyclerView_spanCount = 10
 * selects the eleventh id of the RecyclerView array.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int[] RecyclerView;
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;

    static {
        GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968625, 2130969143};
        FontFamily = new int[]{2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053};
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969045, 2130969054, 2130969055, 2130969056, 2130969702};
        GradientColorItem = new int[]{16843173, 16844052};
        // Twelve ids, one for each index constant 0 through 11 above; the order must match those
        // constants or attributes are read from the wrong slot.
        RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969155, 2130969461, 2130969511, 2130969522};
    }
}
