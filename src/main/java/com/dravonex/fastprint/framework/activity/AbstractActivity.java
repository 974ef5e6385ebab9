/*
 * Base activity that applies the locale from DoubleA before the base context attaches and reports
 * the subclass's screen name to the GoogleTracker on create and on resume. Whenever content is
 * set, it pads the content root by the system bar insets. ApiClient, Bus and GoogleTracker are
 * fetched lazily from the ServiceLocator and cached for the life of the activity. The class also
 * offers helpers that open a URL, show a message or ask for confirmation, and it maps the
 * toolbar's home button to back.
 */
package com.dravonex.fastprint.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.analytic.GoogleTracker;
import com.dravonex.fastprint.framework.activity.interfaces.OnConfirmationDialogListener;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.utils.LocaleUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.otto.Bus;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * These three fields stay null until their getter first runs, so subclasses should use the
     * getters and not the fields.
     */
    private ApiClient apiClient;
    private Bus bus;
    private GoogleTracker googleTracker;
    /**
     * True from onStart until onStop, that is, while the activity is visible.
     */
    private boolean isActive;

    /**
     * A null or empty name turns off screen tracking in both onCreate and onResume.
     */
    protected abstract String getScreenName();

    protected Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String screenName = getScreenName();
        if (StringUtils.isNotEmpty(screenName)) {
            getTracker().trackScreen(screenName);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        applyEdgeToEdgeInsets();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyEdgeToEdgeInsets();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyEdgeToEdgeInsets();
    }

    private void applyEdgeToEdgeInsets() {
        View content = findViewById(android.R.id.content);
        if (content == null) return;
        
        // The listener overwrites any padding on the content root. For example, a 24px status bar
        // and a 48px navigation bar give top padding 24 and bottom padding 48. The insets are
        // returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.setLocale(newBase, DoubleA.getInstance().getLocale()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected ApiClient getApiClient() {
        // The first call stores the service, and later calls return that same instance.
        if (apiClient == null) {
            apiClient = ServiceLocator.getInstance().getService(ApiClient.class);
        }

        return apiClient;
    }

    protected Bus getBus() {
        if (bus == null) {
            bus = ServiceLocator.getInstance().getService(Bus.class);
        }

        return bus;
    }

    protected GoogleTracker getTracker() {
        if (googleTracker == null) {
            googleTracker = ServiceLocator.getInstance().getService(GoogleTracker.class);
        }
        return googleTracker;
    }

    @Override
    protected void onResume() {
        super.onResume();

        String screenName = getScreenName();
        // This runs on every return to the foreground, so coming back from another screen reports
        // this screen again.
        if (StringUtils.isNotEmpty(screenName)) {
            getTracker().trackScreen(screenName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        isActive = false;
    }

    protected void showURL(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void showMessage(String message) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        // The OK button only dismisses the dialog, and because the dialog is cancelable, back or
        // an outside tap dismisses it too.
        alertDialogBuilder.setPositiveButton(getString(R.string.common_ok), (dialog, which) -> dialog.cancel());

        alertDialogBuilder.show();
    }

    /**
     * A null title or null button text falls back to the common confirmation, yes and cancel
     * strings. Each button calls its listener method before closing the dialog. Dismissing by back
     * or an outside tap calls neither callback.
     */
    protected void showConfirmationDialog(String title, String message, String positive, String negative, OnConfirmationDialogListener onClickListener) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);

        alertDialogBuilder.setTitle(title == null ? getString(R.string.common_confirmation) : title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(positive == null ? getString(R.string.common_yes) : positive, (dialog, which) -> {
            onClickListener.onSelectPositiveButton();
            dialog.cancel();
        });
        alertDialogBuilder.setNegativeButton(negative == null ? getString(R.string.common_cancel) : negative, (dialog, which) -> {
            onClickListener.onSelectNegativeButton();
            dialog.cancel();
        });
        alertDialogBuilder.show();
    }
}
