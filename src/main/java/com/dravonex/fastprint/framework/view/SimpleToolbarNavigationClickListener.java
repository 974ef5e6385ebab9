package com.dravonex.fastprint.framework.view;

import android.app.Activity;
import android.view.View;

/**
 * Toolbar navigation (up) icon that acts like the back button of the given screen.
 */
public class SimpleToolbarNavigationClickListener implements View.OnClickListener {

    private final Activity activity;

    public SimpleToolbarNavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
