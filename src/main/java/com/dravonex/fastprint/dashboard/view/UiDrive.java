/*
 * Holds one immutable navigation entry made up of an icon resource id, a title, a target class, an
 * extras bundle, an optional request code, an action string and an isNew flag. Every field is
 * final and set once in the constructor.
 */
package com.dravonex.fastprint.dashboard.view;

import android.os.Bundle;

public class UiDrive {
    private final int iconRes;
    private final String title;
    private final Bundle bundle;
    /**
     * Boxed Integer, so this field can hold null.
     */
    private final Integer requestCode;
    private final Class aClass;
    private final String action;
    private final boolean isNew;

    public UiDrive(int iconRes, String title, Class aClass, Bundle bundle, Integer requestCode, String action, boolean isNew) {
        this.iconRes = iconRes;
        this.title = title;
        this.aClass = aClass;
        this.bundle = bundle;
        this.requestCode = requestCode;
        this.action = action;
        this.isNew = isNew;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public Class getaClass() {
        return aClass;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
