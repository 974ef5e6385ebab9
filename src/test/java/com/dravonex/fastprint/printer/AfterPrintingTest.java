/*
 * Robolectric tests of what a user can do once a job has printed: rate it, get an e-receipt, and
 * report a problem. Each test signs in, gets a printed task from the PrintingScreens helpers, and
 * opens the screen under test. It then clicks its views and checks the activity result, the
 * intents started, and what the backend routes recorded for that task id.
 */
package com.dravonex.fastprint.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.payment.EreceiveAddressSelectionActivity;
import com.dravonex.fastprint.payment.NewErececiveActivity;
import com.dravonex.fastprint.report.ReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.PrintingRoutes;

/** J29: rate a printed job, get its e-receipt (with the receipt address asked once), report a problem. */
public class AfterPrintingTest extends PrintingScreens {

    /**
     * Opens PrintingActivity and waits until shown reports 4, the value these tests expect for a
     * printed job, so later clicks act on the finished job's controls.
     */
    private PrintingActivity openPrinted(Intent intent) throws InterruptedException {
        PrintingActivity printing = open(PrintingActivity.class, intent);
        await(() -> shown(printing) == 4);
        return printing;
    }

    @Test
    public void starsAndACommentRateThePrintedJob() throws Exception {
        signIn();
        Task task = printedTask("P011");
        PrintingActivity printing = openPrinted(PrintingActivity.create(RuntimeEnvironment.getApplication(), task.getId()));

        ((RatingBar) printing.findViewById(R.id.starRating)).setRating(4);
        ((EditText) printing.findViewById(R.id.commentEditText)).setText("Sharp and quick");
        printing.findViewById(R.id.submitStarView).performClick();

        // Submitting finishes the activity on its own schedule, so the test waits for isFinishing
        // before reading the result code and the rating PrintingRoutes stored under the task id.
        await(printing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(printing).getResultCode());
        // The stored rating is an array of star count then comment, so both must match and in that
        // order.
        assertArrayEquals(new Object[]{4, "Sharp and quick"}, PrintingRoutes.rating(task.getId()));

        // Opened again from History, the rated job thanks the user instead of asking for stars.
        PrintingActivity again = openPrinted(PrintingActivity.create(RuntimeEnvironment.getApplication(), task.getId()));
        // Both views are checked, so hiding only one of them fails the test.
        assertEquals(View.GONE, again.findViewById(R.id.starRating).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.submitStarView).getVisibility());
    }

    @Test
    public void eReceiptAsksForTheAddressOnceThenShowsTheReceipt() throws Exception {
        // The locale is set before sign-in so the receipt heading checked below comes out in Thai;
        // the other strings checked here stay in English.
        DoubleA.getInstance().setLocale("th");
        signIn();
        Task task = printedTask("P012");
        // Unlike the History path further down, createFirstTime is used, so the first e-receipt
        // tap goes to address selection instead of straight to the receipt.
        PrintingActivity printing = openPrinted(PrintingActivity.createFirstTime(RuntimeEnvironment.getApplication(), task.getId()));

        printing.findViewById(R.id.tv_ereceive).performClick();
        // The address screen is started for a result; its intent is opened as a real activity and
        // later handed back to receiveResult so the reply matches the request.
        Intent addressIntent = shadowOf(printing).getNextStartedActivityForResult().intent;
        EreceiveAddressSelectionActivity address = open(EreceiveAddressSelectionActivity.class, addressIntent);
        ((EditText) address.findViewById(R.id.addressEditText)).setText("Somchai Jaidee, 99 Sukhumvit Rd, Bangkok 10110");
        address.findViewById(R.id.saveAddressView).performClick();
        assertTrue(address.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // Saving puts the address on the signed-in user held by DoubleA, which is what lets the
        // second PrintingActivity skip the address step.
        assertEquals("Somchai Jaidee, 99 Sukhumvit Rd, Bangkok 10110", DoubleA.getInstance().getUser().getAddress());

        // The address screen's result is delivered by hand with RESULT_OK and no data; the
        // printing screen then starts the receipt and finishes.
        shadowOf(printing).receiveResult(addressIntent, Activity.RESULT_OK, null);
        await(printing::isFinishing);
        NewErececiveActivity receipt = open(NewErececiveActivity.class, shadowOf(printing).getNextStartedActivity());
        // The heading is the Thai text followed by the task id, so it depends on the locale set at
        // the start.
        assertEquals("ใบเสร็จของงาน " + task.getId(), text(receipt, R.id.receiptNumberView));
        assertEquals("Somchai Jaidee, 99 Sukhumvit Rd, Bangkok 10110", text(receipt, R.id.receiptAddressView));
        assertEquals("Credit Fastprint", text(receipt, R.id.receiptPaymentView));

        // From the history, with the address kept, the receipt opens straight away.
        PrintingActivity fromHistory = openPrinted(PrintingActivity.create(RuntimeEnvironment.getApplication(), task.getId()));
        fromHistory.findViewById(R.id.tv_ereceive).performClick();
        // With an address on file the tap starts NewErececiveActivity directly and finishes the
        // printing screen in the same step, so no await is needed.
        assertEquals(NewErececiveActivity.class.getName(),
                shadowOf(fromHistory).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromHistory.isFinishing());
    }

    @Test
    public void aProblemReportNeedsADescriptionAndCarriesThePhotos() throws Exception {
        signIn();
        Task task = printedTask("P008");
        ReportActivity report = open(ReportActivity.class, ReportActivity.create(RuntimeEnvironment.getApplication(), task));

        // With no description the submit only raises a toast and the report screen stays open.
        report.findViewById(R.id.submitView).performClick();
        await(() -> "Please describe the problem".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());

        report.findViewById(R.id.addPhotoView).performClick();
        // The picker result is simulated: four fixed bytes go into a temp file, whose file URI is
        // returned as the picked photo.
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("smudge", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("1 photos attached", text(report, R.id.photoCountTextView));
        ((EditText) report.findViewById(R.id.descriptionEditText)).setText("Every page has a grey smudge");
        report.findViewById(R.id.submitView).performClick();

        await(report::isFinishing);
        // Exactly one report is expected under the task id, with the typed description and one
        // photo, and the task state becomes reported.
        List<PrintingRoutes.Report> reports = PrintingRoutes.reports(task.getId());
        assertEquals(1, reports.size());
        assertEquals("Every page has a grey smudge", reports.get(0).description);
        assertEquals(1, reports.get(0).photos);
        assertEquals("reported", state(task));
    }

    @Test
    public void aTaskWithoutAPaymentGatewayNamesNoPaymentMethod() {
        // A fresh Task has no gateway set; getPaymentName must then give an empty string, which
        // assertEquals also tells apart from null.
        assertEquals("", new Task().getPaymentName());
    }
}
