/*
 * Base activity that shows and hides the subclass layout's progressView overlay for ProgressbarOwn
 * callers. Once onDestroy has begun, show and hide requests are ignored, so callbacks that arrive
 * late never touch a destroyed screen.
 */
package com.dravonex.fastprint.framework.activity;

import android.view.View;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.task.ProgressbarOwn;

public abstract class AbstractProgressActivity extends AbstractActivity implements ProgressbarOwn {

    private View progressView;
    private boolean isViewHasBeenDestroyed = false;

    private View getProgressView() {
        if (progressView == null) {
            progressView = findViewById(R.id.progressView);
            // The overlay is made clickable so touches do not reach the views beneath it; the
            // layout must contain progressView, or this line throws on first use.
            progressView.setClickable(true);
        }

        return progressView;
    }

    @Override
    protected void onDestroy() {
        isViewHasBeenDestroyed = true;

        super.onDestroy();
    }

    @Override
    public void onShowProgress() {
        if (isViewHasBeenDestroyed) {
            return;
        }

        getProgressView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {
        if (isViewHasBeenDestroyed) {
            return;
        }

        getProgressView().setVisibility(View.GONE);
    }
}
