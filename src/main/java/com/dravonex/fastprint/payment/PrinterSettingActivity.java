/*
 * Collects print options for one file (mono or colour, one or two sides, copies, 70 or 80 paper
 * weight, pages per sheet, orientation, page selection and printer), keeps them in fields, and
 * calls updateView after every change to redraw the controls from those fields. The file arrives
 * as a FileProvider extra that onCreate reads and uses at once, so the screen should be started
 * through create. Pages per sheet come back from PageSettingActivity (request 530) and the printer
 * from PrinterChooserActivity (request 100) or the fragment callback onSelected. Submitting builds
 * a PrinterForm, validates it and sends a create-task request. A returned Task opens
 * PagePreviewActivity (request 502), and an OK result from the preview closes this screen with OK.
 */
package com.dravonex.fastprint.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.PrinterFragment;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.exception.ValidateException;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.data.printer.Printer;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.data.printer.form.PrinterForm;
import com.dravonex.fastprint.printer.PrinterChooserActivity;

import java.util.ArrayList;

import retrofit2.Call;

public class PrinterSettingActivity extends AbstractProgressActivity
        implements PrinterFragment.OnPrinterSelectedListener {

    private FileProvider fileProvider;
    private TextView copiesView;
    /**
     * Starts at one page per sheet and is replaced either by the PageSettingActivity result or by
     * the one-page-per-sheet option.
     */
    private PagePerSheet pagePerSheet = PagePerSheet.PAGE_1;
    private TextView otherPagePerSheetTextView;
    private View blackSelectorView;
    private View colorSelectorView;
    private View orientationLayout;
    /**
     * Holds the current create-task request so it can be cancelled before a new submit and in
     * onDestroy.
     */
    private Call createTask;
    private View onePagePerSheetLayout;
    private View otherPagePerSheetLayout;
    private TextView printerLabelView;
    private View landscapeLayout;
    private TextView gram80View;
    private TextView gram70View;
    /**
     * Stays null until a printer is chosen, and submitting is refused while it is null.
     */
    private Printer printer;
    private View portraitLayout;
    private PageSettingView pageSettingView;
    private LinearLayout panel1Sided;
    private LinearLayout panel2Sided;

    /**
     * True means mono. False also forces paperSize to 80 on every redraw.
     */
    private boolean blackColor = true;

    private boolean twoSided = false;

    /**
     * Kept at 1 or more by the minus-button listener and sent as the copy count.
     */
    private int copies = 1;

    /**
     * Only ever set to 70 or 80, which are the two cases the switch in updateView styles.
     */
    private int paperSize = 80;

    private FrameLayout twoSideWarningView;

    /**
     * Selects whichever of the two orientation options was clicked and clears the other. The
     * landscape selection is later sent as the upSideDown flag.
     */
    private final View.OnClickListener onOrientationCheckedChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            portraitLayout.setSelected(view.getId() == R.id.portraitLayout);
            landscapeLayout.setSelected(view.getId() == R.id.landscapeLayout);
        }
    };

    /**
     * The extra key must match the one read in onCreate, and FileProvider travels as a
     * Serializable.
     */
    public static Intent create(Context context, FileProvider fileProvider) {
        Intent intent = new Intent(context, PrinterSettingActivity.class);
        intent.putExtra("extra-file-provider", fileProvider);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Nothing guards against a missing extra. The page count is read from this object a few
        // lines below.
        fileProvider = (FileProvider) getIntent().getSerializableExtra("extra-file-provider");

        orientationLayout = findViewById(R.id.orientationLayout);
        copiesView = findViewById(R.id.copiesView);
        colorSelectorView = findViewById(R.id.colorSelectorView);
        blackSelectorView = findViewById(R.id.blackSelectorView);
        printerLabelView = findViewById(R.id.printerLabelView);
        gram70View = findViewById(R.id.gram70View);
        gram80View = findViewById(R.id.gram80View);
        panel1Sided = findViewById(R.id.panel_1_sided);
        panel2Sided = findViewById(R.id.panel_2_sided);
        onePagePerSheetLayout = findViewById(R.id.onePagePerSheetLayout);
        otherPagePerSheetLayout = findViewById(R.id.otherPagePerSheetLayout);
        otherPagePerSheetLayout.setOnClickListener(new OnPagePerSheetClickListener());
        onePagePerSheetLayout.setOnClickListener(new OnOnePagePerSheetClickListener());
        otherPagePerSheetTextView = findViewById(R.id.otherPagePerSheetTextView);
        portraitLayout = findViewById(R.id.portraitLayout);
        landscapeLayout = findViewById(R.id.landscapeLayout);

        portraitLayout.setOnClickListener(onOrientationCheckedChangeListener);
        landscapeLayout.setOnClickListener(onOrientationCheckedChangeListener);

        panel1Sided.setOnClickListener(new OnOneSideClickListener());
        panel2Sided.setOnClickListener(new OnBothSideClickListener());

        colorSelectorView.setOnClickListener(new OnColorPrintClickListener());
        blackSelectorView.setOnClickListener(new OnBlackPrintClickListener());

        twoSideWarningView = findViewById(R.id.twoSideWarningView);

        findViewById(R.id.positiveView).setOnClickListener(new OnPositiveViewClickListener());

        findViewById(R.id.negativeView).setOnClickListener(new OnNegativeViewClickListener());
        findViewById(R.id.submitView).setOnClickListener(new OnSubmitViewClickListener());
        findViewById(R.id.printerLayout).setOnClickListener(new OnPrinterViewClickListener());
        findViewById(R.id.acknowledgeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                twoSideWarningView.setVisibility(View.GONE);
            }
        });
        gram80View.setOnClickListener(new On80GramClickListener());
        gram70View.setOnClickListener(new On70GramClickListener());
        // The page-selection view gets the file's page count, and its parseResult later supplies
        // the chosen pages for the form.
        pageSettingView = new PageSettingView(findViewById(R.id.pageSettingContainer), fileProvider.getNumberOfPage());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The duplex warning starts hidden and is shown only when the user switches from one-sided
        // to two-sided.
        twoSideWarningView.setVisibility(View.GONE);
        updateView();
    }

    @Override
    protected String getScreenName() {
        return "print_settings";
    }

    private void updateView() {
        // All three page-layout sections show only for files with more than one page. A one-page
        // file hides them.
        findViewById(R.id.pageLayoutView).setVisibility(fileProvider.getNumberOfPage() > 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.dividerPageSetting).setVisibility(fileProvider.getNumberOfPage() > 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.pageSettingLayout).setVisibility(fileProvider.getNumberOfPage() > 1 ? View.VISIBLE : View.GONE);

        // Colour printing allows only 80. For example, choosing 70 in mono and then tapping colour
        // resets paperSize to 80, disables the 70 option and dims it to 0.6 alpha.
        if (!blackColor) {
            paperSize = 80;
        }

        if (!blackColor) {
            gram70View.setEnabled(false);
        } else {
            gram70View.setEnabled(true);
        }

        // With a value of 4, the label reads the prefix string formatted with 4. With a value of
        // 1, it falls back to the generic other-layout text.
        if (pagePerSheet.getValue() > 1) {
            otherPagePerSheetTextView.setText(getString(R.string.print_setting_layout_page_per_sheet_prefix, pagePerSheet.getValue()));
        } else {
            otherPagePerSheetTextView.setText(getString(R.string.print_setting_layout_page_per_sheet_other_layout));
        }
        onePagePerSheetLayout.setSelected(pagePerSheet.getValue() == 1);
        otherPagePerSheetLayout.setSelected(pagePerSheet.getValue() > 1);

        // Orientation is offered only for duplex with 1 page per sheet. There a redraw keeps the
        // user's landscape choice and selects portrait otherwise; duplex with more pages per sheet
        // is always portrait.
        if (twoSided) {
            orientationLayout.setVisibility(pagePerSheet.getValue() <= 1 ? View.VISIBLE : View.GONE);
            landscapeLayout.setSelected(pagePerSheet.getValue() <= 1 && landscapeLayout.isSelected());
            portraitLayout.setSelected(!landscapeLayout.isSelected());
        } else {
            orientationLayout.setVisibility(View.GONE);
        }

        gram70View.setAlpha(!blackColor ? 0.6f : 1.0f);

        // There is no default branch, so any other value would leave both backgrounds as they
        // were.
        switch (paperSize) {
            case 70:
                gram70View.setBackgroundResource(R.drawable.rounded_double_a_secondary);
                gram80View.setBackgroundResource(R.drawable.rounded_double_a_grey);
                break;
            case 80:
                gram80View.setBackgroundResource(R.drawable.rounded_double_a_secondary);
                gram70View.setBackgroundResource(R.drawable.rounded_double_a_grey);
                break;
        }

        if (blackColor) {
            blackSelectorView.setSelected(true);
            colorSelectorView.setSelected(false);
        } else {
            colorSelectorView.setSelected(true);
            blackSelectorView.setSelected(false);
        }

        if (!twoSided) {
            panel1Sided.setSelected(true);
            panel2Sided.setSelected(false);
        } else {
            panel2Sided.setSelected(true);
            panel1Sided.setSelected(false);
        }
        // The printer label is only overwritten once a printer is set, so the layout's own text
        // shows until then.
        copiesView.setText(String.valueOf(copies));
        if (printer != null) {
            printerLabelView.setText(printer.getName());
        }
    }

    /**
     * Copies the current fields into a PrinterForm. The colour flag becomes "mono" or "color" and
     * pages per sheet becomes a string. The landscape selection is read even when the orientation
     * row is hidden, so it can still be true for one-sided printing after choosing more than one
     * page per sheet. Any error is shown as a toast and stops before a request is sent.
     */
    private void startPayment() {
        PrinterForm printerForm = new PrinterForm();
        printerForm.setContentType(blackColor ? "mono" : "color");
        printerForm.setCopies(copies);
        printerForm.setOriFileName(fileProvider.getOriFileName());
        printerForm.setFileName(fileProvider.getConvertsUploadResponse().getFilename());
        printerForm.setNumberOfPage(fileProvider.getNumberOfPage());
        printerForm.setPaperSize(paperSize);
        printerForm.setDuplex(twoSided);
        printerForm.setPassword(fileProvider.getPassword());
        printerForm.setPagePerSheet(String.valueOf(pagePerSheet.getValue()));
        printerForm.setUpSideDown(landscapeLayout.isSelected());
        if (printer != null) {
            printerForm.setPrinterId(printer.getId());
        }

        try {
            // A non-null result replaces the file's page count with the number of chosen pages.
            // For example, a 10-page file with 3 pages chosen sends 3. A null result means no
            // selection, and the page list is set to null.
            if (pageSettingView.parseResult() != null) {
                printerForm.getPage().addAll(pageSettingView.parseResult());
                printerForm.setNumberOfPage(pageSettingView.parseResult().size());
            } else {
                printerForm.setPage(null);
            }
        } catch (NumberFormatException exception) {
            Toast.makeText(getContext(), R.string.print_setting_error_number, Toast.LENGTH_SHORT).show();
            return;
        } catch (ValidateException exception) {
            Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Validation runs after the page parsing, so it checks the final page count and page list.
        try {
            printerForm.validate();
        } catch (ValidateException exception) {
            Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        createTask(printerForm);
    }

    private void createTask(final PrinterForm printerForm) {
        // Cancelling first keeps at most one create request from this screen in flight.
        CallUtils.cancel(createTask);
        createTask = getApiClient().createTask(printerForm.getCopies(),
                new ArrayList<>(printerForm.getPage()),
                printerForm.getContentType(),
                printerForm.getFileName(),
                printerForm.getOriFileName(),
                printerForm.getNumberOfPage(),
                printerForm.getPrinterId(),
                printerForm.getPaperSize(),
                printerForm.isDuplex(),
                printerForm.getPagePerSheet(),
                printerForm.getPassword(),
                printerForm.isUpSideDown());
        // Only success is handled here. The callback is given this activity, and anything beyond
        // onSuccess is left to ProgressCallback.
        createTask.enqueue(new ProgressCallback<Task>(getContext(), this) {
            @Override
            public void onSuccess(Task response) {
                createTaskSuccess(response);
            }

        });
    }

    private void openPrinterSelectDialog() {
        Intent intent = new Intent(PrinterSettingActivity.this, PrinterChooserActivity.class);
        // Request code 100 is matched in onActivityResult to read the chosen printer.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the preview is passed back to whoever started this screen, and this screen
        // then closes.
        if (requestCode == 502 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        if (requestCode == 530 && resultCode == Activity.RESULT_OK) {
            // Choosing more than one page per sheet selects landscape before the redraw. If
            // two-sided is on, updateView then clears landscape again because only one page per
            // sheet keeps it. If one-sided is on, landscape stays selected and is sent as
            // upSideDown.
            pagePerSheet = data.getParcelableExtra("extra-page");
            if (pagePerSheet.getValue() > 1) {
                landscapeLayout.setSelected(true);
                portraitLayout.setSelected(false);
            }
            updateView();
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Goes through onSelected, the same path the printer fragment uses, so the label is
            // refreshed.
            Printer printer = data.getParcelableExtra("printer");
            if (printer != null) {
                onSelected(printer);
            }
        }
    }


    private void createTaskSuccess(Task response) {
        // Request code 502 is what lets an OK result from the preview finish this screen.
        startActivityForResult(PagePreviewActivity.create(getContext(), response), 502);
    }

    @Override
    public void onSelected(Printer printer) {
        this.printer = printer;
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a late response from opening the preview after this activity is
        // gone.
        CallUtils.cancel(createTask);
        super.onDestroy();
    }

    private class OnOneSideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Choosing one side does not hide a warning that is already showing, because only the
            // acknowledge button hides it.
            getTracker().trackEvent("ui_action", "click", "single_print_settings_button");
            twoSided = false;
            updateView();
        }
    }

    private class OnBothSideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Shown only on the switch from one-sided. Tapping two-sided again while it is already
            // on does not show the warning again.
            if (!twoSided) {
                twoSideWarningView.setVisibility(View.VISIBLE);
            }
            getTracker().trackEvent("ui_action", "click", "duplex_print_settings_button");
            twoSided = true;
            updateView();
        }
    }

    private class OnOnePagePerSheetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Resets to one page per sheet without opening PageSettingActivity. The orientation
            // row then becomes visible again if two-sided is on.
            pagePerSheet = PagePerSheet.PAGE_1;
            updateView();
        }
    }

    private class OnPagePerSheetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getTracker().trackEvent("ui_action", "click", "pages_per_sheet_print_settings_button");
            // The result comes back under request 530 with the new value in the "extra-page"
            // extra.
            Intent intent = new Intent(getContext(), PageSettingActivity.class);
            startActivityForResult(intent, 530);
        }
    }

    private class OnSubmitViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A printer is required first. parseResult runs once up front so a ValidateException
            // shows its message before startPayment builds the form.
            if (printer != null) {
                try {
                    pageSettingView.parseResult();
                    startPayment();
                } catch (ValidateException exception) {
                    Toast.makeText(getContext(),
                            exception.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(),
                        getString(R.string.print_setting_validate_form_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class OnPrinterViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getTracker().trackEvent("ui_action", "click", "select_printer_print_settings_button");
            openPrinterSelectDialog();
        }
    }

    private class OnColorPrintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getTracker().trackEvent("ui_action", "click", "color_print_settings_button");
            // Switching to colour also forces 80 and disables 70 in the following redraw.
            blackColor = false;
            updateView();
        }
    }

    private class On80GramClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            paperSize = 80;
            updateView();
       }
    }

    private class On70GramClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // While colour is on, the 70 option is disabled, and updateView would reset this to 80
            // anyway.
            paperSize = 70;
            updateView();
        }
    }

    private class OnBlackPrintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getTracker().trackEvent("ui_action", "click", "mono_print_settings_button");
            blackColor = true;
            updateView();
        }
    }

    private class OnPositiveViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getTracker().trackEvent("ui_action", "click", "change_copies_print_settings_button");
            // The count has no upper limit.
            copies++;
            updateView();
        }
    }

    private class OnNegativeViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getTracker().trackEvent("ui_action", "click", "change_copies_print_settings_button");
            // The two post-decrements and the final assignment combine to lower the count by one
            // with a floor of 1. From 3, min(1,3) gives 1, the second operand reads 2, and max
            // gives 2. From 1, min(1,1) gives 1, the second operand reads 0, and max gives 1, so
            // copies stays 1.
            copies = Math.max(Math.min(1, copies--), copies--);
            updateView();
        }
    }
}
