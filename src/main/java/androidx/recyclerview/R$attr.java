/*
 * Holds the resource id of the attribute that supplies the default RecyclerView style.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static final int recyclerViewStyle = 2130969456;
}
