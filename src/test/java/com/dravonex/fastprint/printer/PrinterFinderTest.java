/*
 * Robolectric tests of the printer tab, built by hosting PrinterChooserActivityFragment outside
 * chooser mode in a bare AppCompatActivity. openPrinterTab signs in a new user, adds the fragment,
 * takes the host through start, resume and visible, and waits for twelve rows: two headers plus
 * ten printers. The tests check nearest-first order and keyword search, filter chips with pull to
 * refresh, favourites through the heart, the photo strip and its gallery, and a reused row.
 * printerList and gallery search child fragment managers for the PrinterFragment page and a
 * PreviewPrinterImageDialogFragment that has a view.
 */
package com.dravonex.fastprint.printer;

import static com.dravonex.fastprint.printer.PrinterScreens.pauseTyping;
import static com.dravonex.fastprint.printer.PrinterScreens.row;
import static com.dravonex.fastprint.printer.PrinterScreens.titles;
import static com.dravonex.fastprint.printer.PrinterScreens.signInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.PrinterFragment;
import com.dravonex.fastprint.view.PreviewPrinterImageDialogFragment;
import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** J8: find a printer near me on the printer tab (list, keyword, chips, favourites, photos, maps link). */
public class PrinterFinderTest extends AppTestCase {

    /** The printer tab as the dashboard hosts it: the chooser fragment outside chooser mode. */
    private AppCompatActivity openPrinterTab() throws Exception {
        signInNewUser();
        // The host is only created before the fragment is added with commitNow, so the fragment is
        // in place when the activity starts and resumes.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = host.get();
        // newInstance(false) gives the mode in which tapping a row opens a maps link instead of
        // returning a printer.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PrinterChooserActivityFragment.newInstance(false)).commitNow();
        host.start().resume().visible();
        await(() -> titles(activity).size() == 12);
        return activity;
    }

    @Test
    public void listsPrintersNearestFirstNarrowsByKeywordAndOpensTheMapsLink() throws Exception {
        AppCompatActivity activity = openPrinterTab();
        List<String> rows = titles(activity);
        assertEquals(Arrays.asList("Favorites", "Nearby", "Khao San Road (KS01)", "Wat Arun (WA01)"), rows.subList(0, 4));
        assertEquals("Don Mueang Airport (DM01)", rows.get(11));
        // Rows 2 to 11 are the ten printers; each distance is parsed after stripping " km" and
        // must be no smaller than the one before, starting from 0, which proves the nearest-first
        // order.
        float last = 0;
        for (String title : rows.subList(2, 12)) {
            String distance = ((TextView) row(activity, title).findViewById(R.id.distanceView)).getText().toString();
            float km = Float.parseFloat(distance.replace(" km", ""));
            assertTrue(title + " at " + distance, km >= last);
            last = km;
        }

        ((EditText) activity.findViewById(R.id.edt_search)).setText("campus");
        // The list is awaited after pauseTyping rather than read at once; only the two campus
        // printers may remain under the headers.
        pauseTyping();
        await(() -> titles(activity).equals(Arrays.asList("Favorites", "Nearby",
                "Campus Library (CL01)", "Campus Engineering (CE01)")));

        // A tap on a printer here starts an ACTION_VIEW intent whose query holds its latitude and
        // longitude with six decimals each.
        row(activity, "Campus Library (CL01)").performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:13.738400,100.532000", maps.getDataString());
    }

    @Test
    public void chipsKeepOnlyMatchingPrintersAndAPrinterNotReadyDoesNotOpen() throws Exception {
        AppCompatActivity activity = openPrinterTab();

        // The car park chip narrows the list at once, with no await, and unchecks the All chip.
        activity.findViewById(R.id.searchFilterCarPark).performClick();
        assertEquals(Arrays.asList("Favorites", "Nearby", "Siam Square (SQ01)", "Campus Engineering (CE01)",
                "Silom Complex (SC01)", "Asok (AS01)", "Chatuchak Park (CP01)", "Don Mueang Airport (DM01)"), titles(activity));
        assertFalse(((Chip) activity.findViewById(R.id.searchFilterAll)).isChecked());

        // Silom Complex is offline: tapping it opens nothing.
        row(activity, "Silom Complex (SC01)").performClick();
        // No next started activity at all means the tap opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Chips act as a single choice: all-time checks itself and unchecks car park, and its list
        // holds printers the car park list lacked, so the filters are not combined.
        activity.findViewById(R.id.searchFilterAllTime).performClick();
        assertEquals(Arrays.asList("Favorites", "Nearby", "Khao San Road (KS01)", "Victory Monument (VM01)",
                "Asok (AS01)", "Chatuchak Park (CP01)", "Don Mueang Airport (DM01)"), titles(activity));
        assertTrue(((Chip) activity.findViewById(R.id.searchFilterAllTime)).isChecked());
        assertFalse(((Chip) activity.findViewById(R.id.searchFilterCarPark)).isChecked());

        // A reload (pull to refresh) keeps the chosen chip.
        ((PrinterFragment) printerList(activity)).onRefresh();
        await(() -> titles(activity).size() == 7);
        assertEquals("Khao San Road (KS01)", titles(activity).get(2));

        activity.findViewById(R.id.searchFilterAll).performClick();
        // Back on All, all twelve rows return.
        assertEquals(12, titles(activity).size());
    }

    @Test
    public void heartMakesAFavouriteAndThePhotoStripOpensTheGallery() throws Exception {
        AppCompatActivity activity = openPrinterTab();

        // The heart is the row's statusTextView image; tapping it moves Siam Square to index 1,
        // under Favorites, while the total stays 12, so the printer is moved, not duplicated.
        row(activity, "Siam Square (SQ01)").findViewById(R.id.statusTextView).performClick();
        await(() -> titles(activity).get(1).equals("Siam Square (SQ01)"));
        // getCreatedFromResId confirms the heart now shows the favourite drawable.
        assertEquals(R.drawable.ic_favorite, shadowOf(((ImageView) row(activity, "Siam Square (SQ01)")
                .findViewById(R.id.statusTextView)).getDrawable()).getCreatedFromResId());
        assertEquals(12, titles(activity).size());

        View photos = row(activity, "Siam Square (SQ01)").findViewById(R.id.photosPreviewLayout);
        // showImageLayout opens the strip, which must hold three thumbnails.
        row(activity, "Siam Square (SQ01)").findViewById(R.id.showImageLayout).performClick();
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(3, ((ViewGroup) photos).getChildCount());
        // The first thumbnail shows the stand-in's 320 x 240 photo, not the square placeholder.
        ImageView thumbnail = (ImageView) ((ViewGroup) photos).getChildAt(0);
        // Thumbnails load in the background, so the test waits for a bitmap wider than it is tall,
        // which a square placeholder cannot be.
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable())
                .getBitmap().getWidth() > ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
        // Tapping the strip opens the gallery dialog, found under the printer list's child
        // fragment manager.
        photos.performClick();
        await(() -> gallery(activity) != null);

        View gallery = gallery(activity).requireView();
        ViewPager2 pager = gallery.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Two right taps from page 0 reach page 2, the last of three; one left tap goes back to 1.
        gallery.findViewById(R.id.actionRight).performClick();
        gallery.findViewById(R.id.actionRight).performClick();
        assertEquals(2, pager.getCurrentItem());
        gallery.findViewById(R.id.actionLeft).performClick();
        assertEquals(1, pager.getCurrentItem());
        gallery.findViewById(R.id.closeButton).performClick();
        // Closing removes the dialog's view, so gallery returns null again.
        await(() -> gallery(activity) == null);

        // The heart of a favourite takes it off the favourites again.
        row(activity, "Siam Square (SQ01)").findViewById(R.id.statusTextView).performClick();
        // Nearby back at index 1 means no favourites are left.
        await(() -> titles(activity).get(1).equals("Nearby"));
    }

    @Test
    public void aRowReusedForAnotherPrinterDropsTheOpenedPhotos() throws Exception {
        AppCompatActivity activity = openPrinterTab();
        row(activity, "Siam Square (SQ01)").findViewById(R.id.statusTextView).performClick();
        await(() -> titles(activity).get(1).equals("Siam Square (SQ01)"));
        // The strip of the first favourite row is opened before that row is reused below.
        row(activity, "Siam Square (SQ01)").findViewById(R.id.showImageLayout).performClick();

        // The only favourite row is recycled for the next favourite, a printer without photos.
        row(activity, "Siam Square (SQ01)").findViewById(R.id.statusTextView).performClick();
        await(() -> titles(activity).get(1).equals("Nearby"));
        row(activity, "Campus Library (CL01)").findViewById(R.id.statusTextView).performClick();
        await(() -> titles(activity).get(1).equals("Campus Library (CL01)"));
        // Campus Library now fills the favourite row, and its strip must be hidden instead of
        // keeping the open state from Siam Square.
        assertEquals(View.GONE, row(activity, "Campus Library (CL01)").findViewById(R.id.photosPreviewLayout).getVisibility());
    }

    /**
     * The tab is the first fragment in the activity; the list page is found among its children by
     * type, and if none is found the test fails with an AssertionError.
     */
    private static Fragment printerList(AppCompatActivity activity) {
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page instanceof PrinterFragment) {
                return page;
            }
        }
        throw new AssertionError("no printer list");
    }

    /**
     * Only a PreviewPrinterImageDialogFragment that still has a view counts; once it is closed and
     * its view is gone this returns null, which the close check relies on.
     */
    private static DialogFragment gallery(AppCompatActivity activity) {
        for (Fragment shown : printerList(activity).getChildFragmentManager().getFragments()) {
            if (shown instanceof PreviewPrinterImageDialogFragment && shown.getView() != null) {
                return (DialogFragment) shown;
            }
        }
        return null;
    }
}
