/*
 * Robolectric tests of printing a paid job from PrintingActivity: following page progress until
 * printed, the large-job warning, waiting in a queue and cancelling, an offline printer, changing
 * printer and calling help. openPaid opens each job with createFirstTime and waits until shown
 * reports 1. Later the tests compare shown with 2 after queueing, 3 while printing and 4 once
 * printed. Tests that leave a job on a printer cancel it through api() before they end.
 */
package com.dravonex.fastprint.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.printer.Task;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J28: at the printer, print a paid job and follow it until it is printed; queue, cancel, change printer, help. */
public class PrintNowTest extends PrintingScreens {

    /**
     * Waiting for shown to report 1 gives every test the same starting screen before the print
     * button is clicked.
     */
    private PrintingActivity openPaid(Task task) throws InterruptedException {
        PrintingActivity printing = open(PrintingActivity.class,
                PrintingActivity.createFirstTime(RuntimeEnvironment.getApplication(), task.getId()));
        await(() -> shown(printing) == 1);
        return printing;
    }

    @Test
    public void printNowCountsThePagesUntilTheJobIsPrinted() throws Exception {
        signIn();
        Task task = paidTask(3, 1, "P001");
        PrintingActivity printing = openPaid(task);
        assertEquals("Payment approved", text(printing, R.id.statusTextView));
        assertEquals("Siam Square (SQ01)", text(printing, R.id.printerNameTextView));

        // Every text the page counter takes is recorded, because progress advances by itself and a
        // single read afterwards would miss the pages in between.
        List<String> pagesShown = new ArrayList<>();
        TextView pageView = printing.findViewById(R.id.numberOfPageTextView);
        pageView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                pagesShown.add(s.toString());
            }
        });
        printing.findViewById(R.id.printPaperView).performClick();

        // With 3 pages and 1 copy the counter must reach "Page 3 of 3"; by then shown reports 3.
        await(() -> pagesShown.contains("Page 3 of 3"));
        assertEquals(3, shown(printing));
        assertEquals("Printing", text(printing, R.id.printingStateView));
        assertEquals("Copy 1 of 1", text(printing, R.id.numberOfCopiesTextView));
        // 3 pages stays under the limit the next test exceeds, so the large-job warning is hidden.
        assertEquals(View.GONE, printing.findViewById(R.id.warningLargePageView).getVisibility());
        // If page 1 were never shown its index would be -1 and this check would still pass, so the
        // next line separately requires page 1 to have been seen; the whole list is the failure
        // message.
        assertTrue(pagesShown.toString(), pagesShown.indexOf("Page 1 of 3") < pagesShown.indexOf("Page 2 of 3"));
        assertTrue(pagesShown.toString(), pagesShown.indexOf("Page 1 of 3") >= 0);
        await(() -> shown(printing) == 4);
        assertEquals("printed", state(task));

        // Logged out as Settings does, another account prints with a print token of its own.
        DoubleA.getInstance().clear();
        signIn();
        Task next = paidTask(1, 1, "P001");
        PrintingActivity nextPrinting = openPaid(next);
        nextPrinting.findViewById(R.id.printPaperView).performClick();
        await(() -> shown(nextPrinting) > 1);
    }

    @Test
    public void aJobOverThirtyPagesWarnsWhilePrinting() throws Exception {
        signIn();
        // 8 pages times 4 copies is 32, over thirty, so the warning must appear while printing,
        // yet the page counter still shows a total of 8, not 32.
        Task task = paidTask(8, 4, "P003");
        PrintingActivity printing = openPaid(task);

        printing.findViewById(R.id.printPaperView).performClick();

        await(() -> shown(printing) == 3
                && printing.findViewById(R.id.warningLargePageView).getVisibility() == View.VISIBLE);
        assertTrue(text(printing, R.id.numberOfPageTextView).endsWith(" of 8"));
        // The job is cancelled so it does not stay on P003 after the test.
        api().cancelTask(task.getId()).execute();
    }

    @Test
    public void aJobBehindAnotherWaitsInTheQueueAndCanBeCancelled() throws Exception {
        signIn();
        // A 20-page job is sent to P007 first so the task under test finds one job ahead of it.
        Task ahead = paidTask(20, 1, "P007");
        sendToPrinter(ahead);
        Task task = paidTask(2, 1, "P007");
        PrintingActivity printing = openPaid(task);

        printing.findViewById(R.id.printPaperView).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the start of the message is matched; the positive button then accepts waiting in
        // the queue.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("1 jobs are ahead of yours at this printer."));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once queued, shown reports 2 and the queue view shows 1, matching the one job ahead.
        await(() -> shown(printing) == 2);
        assertEquals("1", text(printing, R.id.queueTextView));
        assertEquals("queue", state(task));

        // Cancel sets the screen back to shown 1 at once, while the server state returns to paid
        // later, hence an assert then an await.
        printing.findViewById(R.id.cancelView).performClick();
        assertEquals(1, shown(printing));
        await(() -> "paid".equals(state(task)));
        // The blocking job is cancelled last, which frees P007.
        api().cancelTask(ahead.getId()).execute();
    }

    @Test
    public void anOfflinePrinterRefusesTheJobAndItStaysPaid() throws Exception {
        signIn();
        Task task = paidTask(1, 1, "P004");
        PrintingActivity printing = openPaid(task);

        // P004 is offline, so the tap yields a dialog naming the printer, and both screen and task
        // stay where they were.
        printing.findViewById(R.id.printPaperView).performClick();

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Silom Complex is offline; please choose another printer",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, shown(printing));
        assertEquals("paid", state(task));
    }

    @Test
    public void changingThePrinterMovesTheJobAndHelpDialsTheCallCentre() throws Exception {
        signIn();
        Task task = paidTask(1, 1, "P001");
        PrintingActivity printing = openPaid(task);

        printing.findViewById(R.id.printerNameTextView).performClick();
        // The printer name view opens PrinterChooserActivity for a result with the whole task as
        // the EXTRA_TASK parcelable; the test answers with printer P010 fetched from the API.
        Intent chooser = shadowOf(printing).getNextStartedActivityForResult().intent;
        assertEquals(PrinterChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(task.getId(), ((Task) chooser.getParcelableExtra("EXTRA_TASK")).getId());
        shadowOf(printing).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("printer", api().getPrinter("P010").execute().body()));

        await(() -> text(printing, R.id.printerNameTextView).equals("Wat Arun (WA01)"));
        // The move is checked on the server's copy of the task in PrintTaskRoutes, not only on the
        // screen's label.
        assertEquals("P010", backend.PrintTaskRoutes.task(task.getId()).printer.get("id").getAsString());

        printing.findViewById(R.id.callCenterView).performClick();
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        Intent dial = shadowOf(printing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021234567", dial.getDataString());
    }
}
