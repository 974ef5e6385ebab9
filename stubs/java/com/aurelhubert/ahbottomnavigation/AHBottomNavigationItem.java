/*
 * Stand-in for AHBottomNavigationItem of AHBottomNavigation (com.aurelhubert:ahbottomnavigation), which is served
 * only for the pre-AndroidX support library. One tab of the bar: its title, icon and colour resources. Only the
 * members the app calls, plus the getters the bar stand-in reads (the colour is used by the library's coloured
 * navigation only, which the app does not turn on).
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class AHBottomNavigationItem {

    private final int titleRes;
    private final int drawableRes;
    private final int colorRes;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    String getTitle(Context context) {
        return context.getString(titleRes);
    }

    Drawable getDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        return drawable == null ? null : drawable.mutate();
    }
}
