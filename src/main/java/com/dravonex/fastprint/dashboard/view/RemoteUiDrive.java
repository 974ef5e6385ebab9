/*
 * Holds one immutable navigation entry: a URL, a title, a target class, an extras bundle, an
 * optional request code, an action string and an isNew flag. All values are fixed in the
 * constructor and read back only through getters, so an instance can be shared without being
 * changed.
 */
package com.dravonex.fastprint.dashboard.view;

import android.os.Bundle;

public class RemoteUiDrive {
    private final String url;
    private final String action;
    private final String title;
    private final Bundle bundle;
    /**
     * Boxed Integer, so this field may hold null, unlike an int.
     */
    private final Integer requestCode;
    private final Class aClass;
    private final boolean isNew;

    public RemoteUiDrive(String url, String title, Class aClass, Bundle bundle, Integer requestCode, String action, boolean isNew) {
        this.url = url;
        this.title = title;
        this.aClass = aClass;
        this.bundle = bundle;
        this.requestCode = requestCode;
        this.action = action;
        this.isNew = isNew;
    }

    public boolean isNew(){
        return isNew;
    }

    public String getUrl() {
        return url;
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

    public Integer getRequestCode() {
        return requestCode;
    }

    public String getAction(){
        return action;
    }
}
