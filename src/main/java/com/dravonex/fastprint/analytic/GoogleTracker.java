package com.dravonex.fastprint.analytic;

import android.content.Context;
import android.util.Log;

/**
 * Records screen views and UI events. No analytics service is linked into the app, so each hit is
 * written to the log under the app's package name, together with the screen it happened on.
 */
public class GoogleTracker {

    private static final String TAG = "GoogleTracker";

    private final String appId;
    private String currentScreen;

    public GoogleTracker(Context context) {
        appId = context.getPackageName();
    }

    /**
     * A null or empty name is still recorded; later events are attributed to it.
     */
    public void trackScreen(String screenName) {
        currentScreen = screenName;
        Log.i(TAG, appId + " screen=" + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, appId + " event category=" + category + " action=" + action
                + " label=" + label + " screen=" + currentScreen);
    }
}
