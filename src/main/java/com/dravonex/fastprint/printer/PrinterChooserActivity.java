/*
 * Hosts the printer chooser fragment for a print task and swaps its menu between a map action and
 * a list action. The task comes in as an intent extra and is handed to the fragment when it is
 * first created. The activity registers as the fragment's page change listener. Menu taps move the
 * fragment's pager, and the pager's page callback then reports back here to record the page and
 * rebuild the menu.
 */
package com.dravonex.fastprint.printer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.models.data.printer.Task;

public class PrinterChooserActivity extends AbstractActivity implements PrinterChooserActivityFragment.OnPageChangeListener {

    private int mPage;

    private PrinterChooserActivityFragment fragment;
    private Task task;

    /**
     * The task is stored as a parcelable under "EXTRA_TASK", the same key that onCreate reads
     * back.
     */
    public static Intent create(final Context context, Task task) {
        Intent intent = new Intent(context, PrinterChooserActivity.class);
        intent.putExtra("EXTRA_TASK", task);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle bundle) {

        // The task is read before super.onCreate. When the extra is absent, task stays null and
        // the fragment receives a null task.
        if (getIntent() != null && getIntent().getParcelableExtra("EXTRA_TASK") != null) {
            task = getIntent().getParcelableExtra("EXTRA_TASK");
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_printer_chooser);

        // This factory sets no isChooser argument, so the fragment falls back to chooser mode. A
        // recreated activity keeps the fragment restored from its saved state instead.
        if (bundle == null) {
            fragment = PrinterChooserActivityFragment.newInstance(task);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        } else {
            fragment = (PrinterChooserActivityFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // The listener is set after commit, but before the pager can report a page change.
        if (fragment != null) {
            fragment.setOnPageChangeListener(this);
        }
    }

    @Override
    protected String getScreenName() {
        return "printer";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list page offers the map and the map page offers the list.
        getMenuInflater().inflate(R.menu.menu_printer_chooser, menu);
        // mPage starts at 0, so the first menu shows only the map action. onPageChange updates
        // mPage and invalidates the menu, which runs this method again.
        menu.findItem(R.id.action_map).setVisible(mPage == 0);
        menu.findItem(R.id.action_list).setVisible(mPage == 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_map) {
            getTracker().trackEvent("ui_action", "click", "map_printer_button");
            // Changing the page makes the pager call onPageChange, which rebuilds the menu so the
            // list action replaces the map action.
            fragment.setCurrentPage(1);
        } else if (item.getItemId() == R.id.action_list) {
            getTracker().trackEvent("ui_action", "click", "list_printer_button");
            fragment.setCurrentPage(0);
        } else if (item.getItemId() == android.R.id.home) {
            // Home closes the chooser, yet the item still reaches the superclass below.
            finish();
        }

        // Every item, handled here or not, also goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageChange(int position) {
        this.mPage = position;
        invalidateOptionsMenu();
    }
}
