/*
 * Drives the print settings screen under Robolectric against the test backend. Each test signs in
 * with no credit, opens the screen for a converted 3-page upload, and works it through clicks,
 * typed text and activity results fed back by hand. Malformed or out-of-range page text must only
 * raise a toast, leaving the server's last task and the started activities untouched. A full set
 * of choices must create a task whose server record carries the printer, colour, copies, pages,
 * pages per sheet and price. One test checks that the paper size survives a Parcel round trip of
 * the form.
 */
package com.dravonex.fastprint.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.data.printer.Printer;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.data.printer.form.PrinterForm;
import com.dravonex.fastprint.printer.PrinterChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import backend.PrintTaskRoutes;

/** J25: set up a print task (printer, colour, copies, pages, pages per sheet) and create it. */
public class PrinterSettingTest extends PrintJobScreens {

    /** The settings screen for a converted 3-page document, as the document preview opens it. */
    private PrinterSettingActivity open() throws Exception {
        // Zero credit is enough here: the tests in this file create tasks but never pay for them.
        signIn(0);
        // The upload response and the page count are set by hand, so the screen sees a converted
        // document without running a conversion; the count of 3 is what makes "2-5" fall past the
        // end below.
        FileProvider document = FileProvider.create("report.pdf", new File("report.pdf"));
        document.setConvertsUploadResponse(upload("report.pdf", PrintTaskRoutes.pdf(3)));
        document.setNumberOfPage(3);
        // setup() runs create, start, post-create and resume, so the views are laid out and
        // clickable when the activity is returned.
        return Robolectric.buildActivity(PrinterSettingActivity.class,
                PrinterSettingActivity.create(RuntimeEnvironment.getApplication(), document)).setup().get();
    }

    /**
     * Goes through the chooser the way a user would: the tap must start PrinterChooserActivity,
     * and its answer is the backend's own record for the id, delivered as the "printer" extra with
     * RESULT_OK.
     */
    private static void choosePrinter(PrinterSettingActivity settings, String printerId) throws Exception {
        settings.findViewById(R.id.printerLayout).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrinterChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Printer printer = api().getPrinter(printerId).execute().body();
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("printer", printer));
    }

    /**
     * Fill that an option view shows while chosen; in the main test an unchosen view shows
     * 0xFFFFFFFF instead.
     */
    private static final int SELECTED = 0xFFFFF3CD;

    /** The fill colour that the option view's background shows in its current state. */
    private static int fill(PrinterSettingActivity settings, int id) {
        // getCurrent() picks the drawable matching the view's present state, so this reads the
        // selected or unselected fill rather than the state list itself; a background that is not
        // a GradientDrawable in that state fails with ClassCastException.
        Drawable shown = settings.findViewById(id).getBackground().getCurrent();
        return ((GradientDrawable) shown).getColor().getDefaultColor();
    }

    private static void typePages(PrinterSettingActivity settings, String pages) {
        // The tap chooses the typed-pages option before its field is filled, as a user would.
        settings.findViewById(R.id.rawPageLayout).performClick();
        ((EditText) settings.findViewById(R.id.rawPageView)).setText(pages);
    }

    /** Types the pages and submits; the toast that answers. */
    private static String submitPages(PrinterSettingActivity settings, String pages) {
        typePages(settings, pages);
        settings.findViewById(R.id.submitView).performClick();
        // The latest toast is taken as the answer, so each call relies on the submit showing one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rangeEndThatIsNotANumberAsksForNumbers() throws Exception {
        PrinterSettingActivity settings = open();
        choosePrinter(settings, "P001");
        // "a-2" has a range end that is not a number; the toast is compared with the string
        // resource, not literal text.
        assertEquals(settings.getString(R.string.print_setting_error_number), submitPages(settings, "a-2"));
    }

    @Test
    public void loneDashAsksForNumbers() throws Exception {
        PrinterSettingActivity settings = open();
        choosePrinter(settings, "P001");
        // A dash with no number on either side, after a valid "1,", is refused with the same
        // message.
        assertEquals(settings.getString(R.string.print_setting_error_number), submitPages(settings, "1,-"));
    }

    @Test
    public void rangeFarPastTheDocumentIsRefusedAtOnce() throws Exception {
        PrinterSettingActivity settings = open();
        choosePrinter(settings, "P001");
        // The refusal quotes the typed text, and it is read straight after the click with no wait,
        // so even a range this far past 3 pages must be answered at once.
        assertEquals(settings.getString(R.string.print_setting_page_parser_failed, "1-100000000"),
                submitPages(settings, "1-100000000"));
    }

    @Test
    public void landscapeStaysChosenWhenCopiesChange() throws Exception {
        PrinterSettingActivity settings = open();
        // Orientation sits in the two-sided panel, so that panel is opened first; positiveView
        // then changes the copies, which must not reset the orientation choice.
        settings.findViewById(R.id.panel_2_sided).performClick();
        settings.findViewById(R.id.landscapeLayout).performClick();
        settings.findViewById(R.id.positiveView).performClick();
        assertTrue(settings.findViewById(R.id.landscapeLayout).isSelected());
        assertFalse(settings.findViewById(R.id.portraitLayout).isSelected());
    }

    @Test
    public void chosenSettingsCreateTheTaskAndOpenThePreview() throws Exception {
        PrinterSettingActivity settings = open();
        choosePrinter(settings, "P001");
        // The label comes from the P001 printer record that choosePrinter passed back.
        assertEquals("Siam Square", text(settings, R.id.printerLabelView));
        // The chosen option is marked by its selected background, on first show and after a tap.
        assertEquals(SELECTED, fill(settings, R.id.blackSelectorView));
        // Tapping colour must move the selected fill from black to colour.
        settings.findViewById(R.id.colorSelectorView).performClick();
        assertEquals(SELECTED, fill(settings, R.id.colorSelectorView));
        assertEquals(0xFFFFFFFF, fill(settings, R.id.blackSelectorView));
        // One tap on positiveView takes the copies to 2.
        settings.findViewById(R.id.positiveView).performClick();
        assertEquals("2", text(settings, R.id.copiesView));
        // Typed now but submitted only after the pages-per-sheet step, so the text must survive
        // the round trip to PageSettingActivity.
        typePages(settings, "1-2");

        settings.findViewById(R.id.otherPagePerSheetLayout).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // The page setting screen is built from the intent the settings screen started, and its
        // result is fed back by hand, since Robolectric does not run the started activity itself.
        PageSettingActivity pageSetting = Robolectric.buildActivity(PageSettingActivity.class, pick).setup().get();
        RecyclerView grid = pageSetting.findViewById(R.id.recyclerView);
        String twoPerSheet = pageSetting.getString(R.string.page_setting_page_per_sheet_prefix, 2);
        // The row is found by its shown title, built from the same string resource with 2, so the
        // test follows the label rather than a position.
        row(grid, R.id.titleTextView, twoPerSheet).performClick();
        pageSetting.findViewById(R.id.nextButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pageSetting).getResultCode());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(pageSetting).getResultIntent());
        assertEquals(settings.getString(R.string.print_setting_layout_page_per_sheet_prefix, 2),
                text(settings, R.id.otherPagePerSheetTextView));

        settings.findViewById(R.id.submitView).performClick();
        // Creating the task is asynchronous, so the test waits until the preview has been started.
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(PagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Task shown = preview.getParcelableExtra("extra-task");
        // The server's stored task, looked up by the id the preview received, shows what the form
        // actually sent.
        PrintTaskRoutes.Task task = PrintTaskRoutes.task(shown.getId());
        assertEquals("P001", task.printer.get("id").getAsString());
        assertEquals("color", task.contentType);
        assertEquals(2, task.copies);
        // The range 1-2 is sent expanded into single page numbers, as strings.
        assertEquals(Arrays.asList("1", "2"), task.pages);
        assertEquals(2, task.pagePerSheet);
        // One side (2 pages on a sheet) x 2 copies x 5 THB colour in the standard price group.
        assertEquals(10f, task.amount, 0.001);
        // The task handed to the preview carries the same amount the server computed.
        assertEquals(10f, shown.getAmount(), 0.001);
    }

    @Test
    public void missingPrinterOrPagesPastTheDocumentSendNothing() throws Exception {
        PrinterSettingActivity settings = open();
        // The server's last task before any submit; if nothing is created it stays the same
        // object, which assertSame checks at the end.
        PrintTaskRoutes.Task before = PrintTaskRoutes.lastTask();

        // No printer has been chosen yet, so the form is refused with the validation toast.
        settings.findViewById(R.id.submitView).performClick();
        assertEquals(settings.getString(R.string.print_setting_validate_form_error),
                ShadowToast.getTextOfLatestToast());

        choosePrinter(settings, "P001");
        // Pages 2-5 run past the end of the 3-page document.
        typePages(settings, "2-5");
        settings.findViewById(R.id.submitView).performClick();
        assertEquals(settings.getString(R.string.print_setting_page_parser_failed, "2-5"),
                ShadowToast.getTextOfLatestToast());

        assertSame(before, PrintTaskRoutes.lastTask());
        // Neither refusal opened the preview.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void theChosenPaperSizeTravelsWithTheForm() {
        PrinterForm form = new PrinterForm();
        form.setPaperSize(2);
        Parcel parcel = Parcel.obtain();
        form.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);
        assertEquals(2, PrinterForm.CREATOR.createFromParcel(parcel).getPaperSize());
    }
}
