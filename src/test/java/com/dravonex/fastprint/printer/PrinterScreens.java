package com.dravonex.fastprint.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** What the printer tests read off and do on the printer list, the way a user sees and taps it. */
final class PrinterScreens {

    private PrinterScreens() {
    }

    /** A fresh account (so its favourites start empty), whose session the app then sends. */
    static void signInNewUser() throws Exception {
        AppTestCase.signUp("printers-" + UUID.randomUUID() + "@example.com", "Printer Finder", "password123");
    }

    /** The list's rows as laid out: section titles and "name (location)" of each printer, in order. */
    static List<String> titles(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(activity)) {
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        }
        return texts;
    }

    static View row(Activity activity, String title) {
        for (View row : rowViews(activity)) {
            TextView titleView = row instanceof TextView ? null : row.findViewById(R.id.titleTextView);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(activity));
    }

    private static List<View> rowViews(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Lays every row out, as scrolling down the list would.
        List<View> views = AppTestCase.rows(list);
        views.sort((a, b) -> Integer.compare(list.getChildAdapterPosition(a), list.getChildAdapterPosition(b)));
        return views;
    }

    /** Lets the search box's one-second pause pass. */
    static void pauseTyping() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
