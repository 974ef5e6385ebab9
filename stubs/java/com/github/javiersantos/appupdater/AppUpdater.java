/*
 * Stand-in for AppUpdater (com.github.javiersantos:AppUpdater, not served here), which asks an app store for the
 * latest version and shows an update dialog every n-th start. The store cannot be reached from here, so this
 * plain stand-in finds no newer version: the store's version is taken to be the installed one and no dialog is
 * shown. Only the members the app calls.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private static final String TAG = "AppUpdater";
    private static final String PREFERENCES = "com.github.javiersantos.appupdater";
    private static final String KEY_SUCCESSFUL_CHECKS = "prefSuccessfulChecks";

    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private Integer showEvery = 1;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater showEvery(Integer times) {
        this.showEvery = times;
        return this;
    }

    /**
     * Counts the check, as the library does for showEvery (its dialog would come on every showEvery-th check
     * that finds an update). The store's version is the installed one here, so no update is found and nothing
     * is shown.
     */
    public void start() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int checks = preferences.getInt(KEY_SUCCESSFUL_CHECKS, 0) + 1;
        preferences.edit().putInt(KEY_SUCCESSFUL_CHECKS, checks).apply();
        Log.d(TAG, "Check " + checks + " (dialog every " + showEvery + "): no newer version on " + updateFrom
                + " than the installed " + installedVersion());
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
