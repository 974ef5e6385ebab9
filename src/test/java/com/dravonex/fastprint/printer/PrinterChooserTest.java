/*
 * Robolectric tests of PrinterChooserActivity, which hands the chosen Printer back under the
 * "printer" extra with RESULT_OK. openChooser signs in a new user, builds the activity from a bare
 * intent or from a task, and waits for an expected number of list rows. chosen then checks that
 * the activity finished and reads the printer it returned. The tests cover tapping a row, scanning
 * a printer id through the ZXing scan intent, narrowing by a task's price group, recreation, and
 * switching between list and map pages.
 */
package com.dravonex.fastprint.printer;

import static com.dravonex.fastprint.printer.PrinterScreens.row;
import static com.dravonex.fastprint.printer.PrinterScreens.titles;
import static com.dravonex.fastprint.printer.PrinterScreens.signInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.models.data.printer.Printer;
import com.dravonex.fastprint.models.data.printer.Task;
import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J8 (chooser): choose the printer for a print job, from the list or by its QR code. */
public class PrinterChooserTest extends AppTestCase {

    /** Opened the way PrintingActivity opens it (PrinterSettingActivity passes no task). */
    private PrinterChooserActivity openChooser(Task task, int rowCount) throws Exception {
        // A new user is signed in on every call, so one test can open several choosers in a row,
        // as the price-group test does.
        signInNewUser();
        // A null task gives a plain intent, as a caller with no task would send; otherwise the
        // intent comes from create with the task.
        Intent intent = task == null ? new Intent(RuntimeEnvironment.getApplication(), PrinterChooserActivity.class)
                : PrinterChooserActivity.create(RuntimeEnvironment.getApplication(), task);
        PrinterChooserActivity chooser = Robolectric.buildActivity(PrinterChooserActivity.class, intent).setup().get();
        // Row counts include the Favorites and Nearby headers, so 12 means ten printers and 4
        // means two.
        await(() -> titles(chooser).size() == rowCount);
        return chooser;
    }

    /**
     * Fails unless the chooser finished with RESULT_OK, then returns the Printer stored under
     * "printer".
     */
    private static Printer chosen(Activity chooser) {
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent().getParcelableExtra("printer");
    }

    @Test
    public void tappedPrinterGoesBackToTheJob() throws Exception {
        PrinterChooserActivity chooser = openChooser(null, 12);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.qrCodeView).getVisibility());

        row(chooser, "Wat Arun (WA01)").performClick();

        Printer printer = chosen(chooser);
        assertEquals("P010", printer.getId());
        assertEquals("Wat Arun", printer.getName());
        // The 1e-9 tolerance requires the returned printer to carry its exact coordinates, not
        // just id and name.
        assertEquals(13.7437, printer.getLatitude(), 1e-9);
    }

    @Test
    public void scannedPrinterIdGoesBackAsThatPrinterAndAnUnknownOneIsRefused() throws Exception {
        PrinterChooserActivity chooser = openChooser(null, 12);

        chooser.findViewById(R.id.qrCodeView).performClick();
        Intent scan = shadowOf(chooser).getNextStartedActivityForResult().intent;
        // The scan is started for a result with the scanner's action; the test answers it with the
        // scanned text in Intents.Scan.RESULT.
        assertEquals(Intents.Scan.ACTION, scan.getAction());
        shadowOf(chooser).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "NOPE"));
        await(() -> "Printer NOPE not found".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown id only raises a toast, so the same chooser can take a second scan.
        assertFalse(chooser.isFinishing());

        chooser.findViewById(R.id.qrCodeView).performClick();
        scan = shadowOf(chooser).getNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "P003"));
        // A known id is looked up and returned like a tapped row, here P003.
        await(chooser::isFinishing);
        assertEquals("Chatuchak Park", chosen(chooser).getName());
    }

    @Test
    public void aJobOnlyMovesBetweenPrintersItsPriceGroupAllows() throws Exception {
        // ApiClient comes from the ServiceLocator so the tasks carry Printer objects as the server
        // returns them.
        ApiClient api = ServiceLocator.getInstance().getService(ApiClient.class);
        Task locked = new Task();
        locked.setPrinter(api.getPrinter("P005").execute().body());
        // A job on P005 sees only the two campus printers under the headers, so the list is
        // narrowed to printers sharing its price group.
        Activity chooser = openChooser(locked, 4);
        assertEquals(Arrays.asList("Favorites", "Nearby", "Campus Library (CL01)", "Campus Engineering (CE01)"),
                titles(chooser));

        Task free = new Task();
        free.setPrinter(api.getPrinter("P001").execute().body());
        // A job on P001 gets ten rows, none of them campus printers, so the narrowing also works
        // the other way.
        List<String> rows = titles(openChooser(free, 10));
        assertFalse(rows.contains("Campus Library (CL01)"));
        assertFalse(rows.contains("Campus Engineering (CE01)"));

        // A job priced by its printer's group asks the server only for printers at the same prices.
        Task pricedByPrinter = new Gson().fromJson("{\"priceGroupType\":\"printer\",\"priceMono\":0.5,\"priceColor\":3.0}", Task.class);
        assertEquals(Arrays.asList("Favorites", "Nearby", "Campus Library (CL01)", "Campus Engineering (CE01)"),
                titles(openChooser(pricedByPrinter, 4)));
    }

    @Test
    public void aRecreatedChooserKeepsOneListThatStillSwitchesTheMenu() throws Exception {
        signInNewUser();
        ActivityController<PrinterChooserActivity> controller = Robolectric.buildActivity(PrinterChooserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrinterChooserActivity.class)).setup();
        // Recreation rebuilds the activity as a configuration change would.
        controller.recreate();
        PrinterChooserActivity chooser = controller.get();
        // Exactly one PrinterChooserActivityFragment must be attached; a restored fragment plus a
        // newly added one would give 2.
        assertEquals(1, chooser.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PrinterChooserActivityFragment).count());

        chooser.findViewById(R.id.action_map).performClick();
        // Idling the main looper runs pending main-thread work before the menu is checked; the map
        // item disappearing shows the recreated fragment still drives the menu.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chooser.findViewById(R.id.action_map));
    }

    @Test
    public void menuSwitchesBetweenTheListAndTheMap() throws Exception {
        PrinterChooserActivity chooser = openChooser(null, 12);
        // The ViewPager in the first fragment's view holds the list at page 0 and the map at page
        // 1.
        ViewPager pages = chooser.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.container);
        // Only the item for the other page is in the menu, so a null view means that item is
        // hidden.
        assertNull(chooser.findViewById(R.id.action_list));

        chooser.findViewById(R.id.action_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        // The search box hides on the map page and comes back on the list page.
        assertEquals(View.GONE, chooser.findViewById(R.id.searchContainerView).getVisibility());
        assertNull(chooser.findViewById(R.id.action_map));

        chooser.findViewById(R.id.action_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pages.getCurrentItem());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.searchContainerView).getVisibility());
    }
}
