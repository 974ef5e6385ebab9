/*
 * Shows one print task and drives it from payment through printing to rating. It loads the task by
 * id over the API client, then `fillData` fills in the settings and `updateState` picks a
 * `viewFlipper` page from the task's state string. While the task is "printing" or "queue", two
 * things run together: a Firestore snapshot listener on that task's "task_status" document feeds
 * live page and queue counts into `updateTaskStatus`, and a ten-second countdown re-fetches the
 * task. Print requests go through an estimate check, optional queue confirmation and a token fetch
 * before `printTask` is sent. Every pending call, the listener and the countdown are released in
 * `onDestroy`.
 */
package com.dravonex.fastprint.printer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.PrinterFragment;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.event.PaymentSuccessEvent;
import com.dravonex.fastprint.framework.task.BackgroundCallback;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.task.ProgressbarOwn;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.DocumentUtils;
import com.dravonex.fastprint.manager.PrintTokenGenerator;
import com.dravonex.fastprint.manager.interfaces.PrintTokenGeneratorListener;
import com.dravonex.fastprint.models.PrintForm;
import com.dravonex.fastprint.models.TaskStatus;
import com.dravonex.fastprint.models.data.Status;
import com.dravonex.fastprint.models.data.printer.EstimateTime;
import com.dravonex.fastprint.models.data.printer.Printer;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.data.user.User;
import com.dravonex.fastprint.payment.EreceiveAddressSelectionActivity;
import com.dravonex.fastprint.payment.NewErececiveActivity;
import com.dravonex.fastprint.promotion.PromotionPagerFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class PrintingActivity extends AbstractProgressActivity implements PrinterFragment.OnPrinterSelectedListener {
    /**
     * Intent extra keys read back in `onCreate`; the first-time flag picks the payment result
     * header in `fillData`, and the error flag picks its failure variant.
     */
    private static final String EXTRA_TASK_ID = "extra-task-id";
    private static final String EXTRA_FIRST_TIME = "extra-task-first";
    private static final String EXTRA_ERROR = "extra-error";
    /**
     * Set as the intent action only by `create`; the e-receipt flows check for it to open the
     * receipt screen directly instead of going through the rating submit.
     */
    private static final String ACTION_HISTORY = "action-history";
    /**
     * Request codes for the printer chooser and the address selection screens, matched in
     * `onActivityResult`.
     */
    private static final int REQUEST_PRINTER = 100;
    private static final int REQUEST_RECEIPT= 101;
    private String taskId;
    private TextView statusTextView;
    private TextView printingStateView;
    private boolean goEreceive;

    private TextView onePageOrFrontBackTextView;
    private TextView colorView;
    private TextView copiesView;
    private TextView printRangView;
    private TextView printerLabelView;
    private TextView printAvailableToDateTextView;
    private TextView printDescriptionView;
    private RatingBar starRating;
    private TextView queueTextView;
    private FirebaseFirestore firestore = null;
    private ImageView stateIconView;
    private View printPaperView;
    private View printLaterView;
    private ImageView documentImageView;
    private ListenerRegistration listenerRegistration = null;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private TextView printerNameTextView;
    private TextView numberOfPageTextView;
    private TextView numberOfCopiesTextView;
    private LinearLayout warningLagerPageView;
    /**
     * The task the screen is showing. `updateState` compares its state with each incoming task's
     * state, so it must be set before `updateState` runs.
     */
    private Task task;
    private EditText commentEditText;
    private ContentProgressbarOwn progressbarOwn;
    private ImageView lineView;
    private View submitStarView;
    private View tvEreceive;
    private boolean firstTime;
    /**
     * Latest status decoded from the Firestore document; it stays null until a snapshot arrives
     * and is reset to null when the document is missing.
     */
    private TaskStatus taskStatus;
    /**
     * Makes sure `fillData` asks for a Firestore connection only on its first run; later
     * connections come from a successful print request.
     */
    private boolean isInitialized = false;
    private View commentTextInputLayout;
    private View thankUsedView;
    private boolean error;
    /**
     * Set only when `updateState` sees the "printed" state, and later passed to the receipt screen
     * after a rating succeeds.
     */
    private Task taskPrinted;
    private ViewFlipper viewFlipper;
    private View contentView;
    private Timer timer;
    /**
     * The running re-fetch countdown, or null when polling is stopped; `startCountDownTask` always
     * clears it before making a new one.
     */
    private FetchCountDownTimer fetchCountDownTimer;
    private View panelPromotion;
    private PromotionPagerFragment pagerFragment;

    /**
     * Handles for in-flight requests, kept so a newer request or `onDestroy` can cancel them
     * through `CallUtils`.
     */
    @Nullable
    private Call<Task> taskCall;
    @Nullable
    private Call<Task> ratingTask;
    @Nullable
    private Call<Task> updatePrinterTask;
    @Nullable
    private Call<Task> printTask;
    @Nullable
    private Call<Status> cancelTask;
    @Nullable
    private Call<EstimateTime> getPrintTask;

    /**
     * Intent for opening a task from history; it carries the history action but no first-time
     * flag.
     */
    public static Intent create(Context context, String taskId) {
        Intent intent = new Intent(context, PrintingActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.setAction(ACTION_HISTORY);
        return intent;
    }

    /**
     * Intent for the screen shown right after payment, so `fillData` shows the approved header and
     * the print button.
     */
    public static Intent createFirstTime(Context context, String taskId) {
        Intent intent = new Intent(context, PrintingActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_FIRST_TIME, true);
        return intent;
    }

    /**
     * Same as `createFirstTime` plus the error flag, so `fillData` shows the not-approved header
     * and hides the print button and the availability date.
     */
    public static Intent createFirstTimeError(Context context, String taskId) {
        Intent intent = new Intent(context, PrintingActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_FIRST_TIME, true);
        intent.putExtra(EXTRA_ERROR, true);
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "task";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_printer);
        setSupportActionBar(findViewById(R.id.toolbarView));

        // The task id is needed by `fetchTask` and by the Firestore document path, so it is read
        // before anything that loads data.
        taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        firstTime = getIntent().getBooleanExtra(EXTRA_FIRST_TIME, false);
        error = getIntent().getBooleanExtra(EXTRA_ERROR, false);
        timer = new Timer();

        firestore = FirebaseFirestore.getInstance();
        contentView = findViewById(R.id.contentView);
        viewFlipper = findViewById(R.id.viewFlipper);
        viewFlipper.setInAnimation(getContext(), android.R.anim.fade_in);
        viewFlipper.setOutAnimation(getContext(), android.R.anim.fade_out);
        viewFlipper.setMeasureAllChildren(false);
        thankUsedView = findViewById(R.id.thankUsedView);
        submitStarView = findViewById(R.id.submitStarView);
        submitStarView.setOnClickListener(new OnSubmitStarViewClickListener());
        tvEreceive = findViewById(R.id.tv_ereceive);
        tvEreceive.setOnClickListener(new OnEreceiveClickListener());
        starRating = findViewById(R.id.starRating);
        printerLabelView = findViewById(R.id.printerLabelView);
        printingStateView = findViewById(R.id.printingStateView);
        printerNameTextView = findViewById(R.id.printerNameTextView);
        copiesView = findViewById(R.id.copiesView);
        printRangView = findViewById(R.id.printRangView);
        colorView = findViewById(R.id.colorView);
        printAvailableToDateTextView = findViewById(R.id.printAvailableToDateTextView);
        onePageOrFrontBackTextView = findViewById(R.id.onePageOrFrontBackTextView);
        printPaperView = findViewById(R.id.printPaperView);
        printLaterView = findViewById(R.id.printLaterView);
        stateIconView = findViewById(R.id.stateIconView);
        statusTextView = findViewById(R.id.statusTextView);
        documentImageView = findViewById(R.id.documentImageView);
        queueTextView = findViewById(R.id.queueTextView);
        printDescriptionView = findViewById(R.id.printDescriptionView);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        dateFormat = new SimpleDateFormat("MMMM dd,yyyy HH:mm", Locale.ENGLISH);
        numberOfPageTextView = findViewById(R.id.numberOfPageTextView);
        numberOfCopiesTextView = findViewById(R.id.numberOfCopiesTextView);
        warningLagerPageView = findViewById(R.id.warningLargePageView);
        commentEditText = findViewById(R.id.commentEditText);
        printPaperView.setOnClickListener(v -> checkStatusPrintTask());
        printLaterView.setOnClickListener(v -> {
            getTracker().trackEvent("ui_action", "click", "print_later_task_button");
            finish();
        });
        commentTextInputLayout = findViewById(R.id.commentTextInputLayout);
        progressbarOwn = new ContentProgressbarOwn();
        printerNameTextView.setOnClickListener(new OnPrinterViewClickListener());
        printerLabelView.setOnClickListener(new OnPrinterViewClickListener());
        findViewById(R.id.cancelView).setOnClickListener(v -> {
            getTracker().trackEvent("ui_action", "click", "cancel_task_button");
            cancelTask();
        });
        findViewById(R.id.callCenterView).setOnClickListener(new OnCallCenterClickListener());
        findViewById(R.id.deliveryView).setOnClickListener(new OnDeliveryClickListener());
        // The default language code resource decides whether `lineView` and the e-receipt view
        // appear; only "th" shows them.
        boolean isThai = getString(R.string.default_language_code).equals("th");
        lineView = findViewById(R.id.lineView);
        lineView.setOnClickListener(new OnLineClickListener());
        lineView.setVisibility(isThai ? View.VISIBLE : View.GONE);
        tvEreceive.setVisibility(isThai ? View.VISIBLE : View.GONE);
        panelPromotion = findViewById(R.id.panelPromotion);
        pagerFragment = (PromotionPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentPromotion);
        warningLagerPageView.setVisibility(View.GONE);
        // The first load; `onResume` also calls `fetchTask` right after, and that second call
        // cancels this one's pending request.
        fetchTask();
    }

    /**
     * Shows progress while the token generator works for the current task. On a token it sends the
     * print request; on an error message it only shows a toast.
     */
    private void getRecaptchaToken() {
        progressbarOwn.onShowProgress();
        PrintTokenGenerator.Companion.getInstance().getRecaptchaToken(this, task, new PrintTokenGeneratorListener() {
            @Override
            public void didReceiveErrorMessage(String message) {
                progressbarOwn.onHideProgress();
                Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void didReceiveToken(String token) {
                progressbarOwn.onHideProgress();
                printTask(token);
            }
        });
    }

    /**
     * Re-fetches each time the screen returns to the front, so changes made on other screens show
     * up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchTask();

    }

    /**
     * First step of "print now". It asks the server for a queue estimate; a queue above zero asks
     * the user to confirm in a dialog, otherwise it goes straight to the token and print request.
     */
    private void checkStatusPrintTask() {
        CallUtils.cancel(getPrintTask);
        getPrintTask = getApiClient().getPrintTask(task.getId());
        getPrintTask.enqueue(new ProgressCallback<EstimateTime>(this,this) {
            @Override
            public void onSuccess(EstimateTime result) {
                if (result.getQueue() > 0) {
                    showPrintQueueDialog(result);
                } else {
                    getTracker().trackEvent("ui_action", "click", "print_now_task_button");
                    getRecaptchaToken();
                }
            }
        });
    }

    /**
     * Looks up the package by name; a `NameNotFoundException` means it is not installed, and only
     * then does the click handler skip the deep link.
     */
    private boolean isLineAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Keeps at most one snapshot listener. Any earlier registration is removed before a new one is
     * added on the `task_status/<taskId>` document.
     */
    private void connectFireStore() {
        if (this.listenerRegistration != null) {
            this.listenerRegistration.remove();
        }

        if (this.firestore == null) {
            return;
        }

        // Each snapshot is turned into a Gson tree and then into `TaskStatus`, so the document's
        // fields map by name onto that class.
        this.listenerRegistration = this.firestore.collection("task_status")
                .document(taskId)
                .addSnapshotListener((snapshot, error) -> {
                    if (error != null) {
                        Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // When the document is gone or empty, the status is cleared and the task is
                    // fetched again, so the screen falls back to the server's state.
                    if (snapshot != null && snapshot.exists() && snapshot.getData() != null) {
                        Gson gson = new Gson();
                        JsonElement jsonElement = gson.toJsonTree(snapshot.getData());
                        this.taskStatus = gson.fromJson(jsonElement, TaskStatus.class);
                        updateTaskStatus(taskStatus);
                    } else {
                        taskStatus = null;
                        fetchTask();
                    }
                });
    }

    /**
     * Draws the live status on the printing and queue pages. The work is posted to
     * `numberOfPageTextView`, so it runs later on the UI thread's message queue; the warning is
     * hidden right away before that.
     */
    private void updateTaskStatus(TaskStatus taskStatus) {
        warningLagerPageView.setVisibility(View.GONE);
        numberOfPageTextView.post(() -> {
            if (taskStatus != null) {
                // A queue count above zero shows page 2 with the count. Zero or null falls through
                // to page 3, the progress page.
                if (taskStatus.getQueue() != null && taskStatus.getQueue() > 0) {
                    displayView(2);
                    queueTextView.setText(String.valueOf(taskStatus.getQueue()));
                } else {
                    displayView(3);
                    // Progress counts are shown only for a valid status. Otherwise the count
                    // fields are blanked, but the state label is still set from the status string.
                    if (taskStatus.getStatus() != null) {
                        if (taskStatus.isValid()) {
                            int copies = task.getCopies();
                            int pagePerCopy = taskStatus.getNonNullTotalPages() / copies;
                            int pagePrint = taskStatus.getNonNullNumberOfPagePrinted();
                            // Example: 30 total pages and 3 copies give 10 pages per copy. With 23
                            // printed, copiesPrinted = ceil(2.3) = 3 and numberOfPrinted = 10 -
                            // (30 - 23) = 3, shown as page 3 of 10 and copy 3 of 3. With 20
                            // printed it gives copy 2 with 10 of 10.
                            int copiesPrinted = (int) Math.ceil((double) pagePrint / pagePerCopy);
                            // page reached within the copy currently being printed
                            int numberOfPrinted = (pagePrint > pagePerCopy ? (pagePerCopy - (copiesPrinted * pagePerCopy - pagePrint)) : pagePrint);
                            numberOfPageTextView.setText(getString(R.string.printing_number_of_printed_label, numberOfPrinted, pagePerCopy));
                            numberOfCopiesTextView.setText(getString(R.string.printing_number_of_copies_label, copiesPrinted, copies));
                            // The large-job warning depends on total pages across all copies, not
                            // pages per copy; for example 4 copies of 8 pages is 32 and shows it.
                            if (taskStatus.getNonNullTotalPages() > 30) {
                                warningLagerPageView.setVisibility(View.VISIBLE);
                            } else {
                                warningLagerPageView.setVisibility(View.GONE);
                            }
                        } else {
                            numberOfPageTextView.setText("");
                            numberOfCopiesTextView.setText("");
                        }
                        // Only the three status strings listed get a label; any other non-null
                        // status blanks the label.
                        switch (taskStatus.getStatus()) {
                            case "printing":
                                printingStateView.setText(getString(R.string.state_printing));
                                break;
                            case "downloading":
                                printingStateView.setText(getString(R.string.state_downloading));
                                break;
                            case "downloaded":
                                printingStateView.setText(getString(R.string.state_downloaded));
                                break;
                            default:
                                printingStateView.setText("");
                                break;
                        }
                    }

                }
            } else {
                // With no Firestore status yet, the progress page still shows, with empty counts
                // and the generic printing label.
                displayView(3);
                numberOfPageTextView.setText("");
                numberOfCopiesTextView.setText("");
                printingStateView.setText(getString(R.string.state_printing));
            }
        });
    }

    private void initBanners(String state) {
        fetchBanner(state);
    }

    /**
     * Asks the promotion fragment for banners at this position. When they arrive, the panel is
     * sized to full width and half the screen width tall (1080 px wide gives 540 px) with a top
     * margin, and it is hidden if the list is empty.
     */
    private void fetchBanner(String position) {
        pagerFragment.fetchPrintBanners(position, banners -> {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getScreenWidth() * 0.5));
            int spaceNormal = getResources().getDimensionPixelOffset(R.dimen.spaceNormal);
            params.setMargins(0,spaceNormal,0,0);
            panelPromotion.setLayoutParams(params);
            panelPromotion.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        });
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sends the print request with the token and the "android" source. On success it restarts
     * polling, redraws from the returned task and starts the Firestore listener if the task is
     * printing or queued.
     */
    private void printTask(String token) {
        getTracker().trackEvent("ui_action", "click", "print_task_button");
        PrintForm form = new PrintForm(token, "android");
        printTask = getApiClient().printTask(task.getId(), form);
        printTask.enqueue(new ProgressCallback<Task>(getContext(), progressbarOwn) {
            @Override
            public void onSuccess(Task task) {
                // The callback's `task` is the server's reply. `updateState` compares it with the
                // field, which still holds the old state, so a change here posts the state event.
                startCountDownTask();
                updateState(task);
                connectFireStoreIfNeeded();
            }

            @Override
            protected boolean useDefaultError() {
                return false;
            }

            @Override
            public void onError(Throwable exception) {
                showMessage(exception.getMessage());
            }
        });
    }

    /**
     * Loads the task by id, stores it, then fills the views and applies its state. Because the
     * field is assigned before `updateState`, the two states always match and no state event is
     * posted from here.
     */
    private void fetchTask() {
        CallUtils.cancel(taskCall);
        taskCall = getApiClient().getTask(taskId);
        taskCall.enqueue(new ProgressCallback<Task>(getContext(), progressbarOwn) {
            @Override
            public void onSuccess(Task task) {
                PrintingActivity.this.task = task;
                fillData(task);
                updateState(task);
            }
        });
    }

    /**
     * Restarting instead of stacking keeps only one countdown alive at a time.
     */
    private void startCountDownTask() {
        stopCountDownTask();
        fetchCountDownTimer = new FetchCountDownTimer();
        fetchCountDownTimer.start();
    }

    private void stopCountDownTask() {
        if (fetchCountDownTimer != null) {
            fetchCountDownTimer.cancel();
            fetchCountDownTimer = null;
        }
    }

    /**
     * One-shot 10 second countdown whose ticks do nothing. `onFinish` re-fetches, and
     * `updateState` starts a new countdown while the task is printing or queued, so polling
     * repeats every 10 seconds until the state leaves those two.
     */
    private class FetchCountDownTimer extends CountDownTimer {
        FetchCountDownTimer() {
            super(10000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            fetchTask();
        }
    }

    /**
     * Sets the state back to "paid" and redraws before the cancel request goes out, so the UI
     * changes at once. The response goes to a `BackgroundCallback` and does not touch the screen.
     */
    private void cancelTask() {
        // This changes the same object the field holds, so `updateState` sees no state change and
        // posts no event.
        task.setState("paid");
        updateState(task);
        cancelTask = getApiClient().cancelTask(task.getId());
        cancelTask.enqueue(new BackgroundCallback());
    }

    /**
     * Does nothing until a task with an id has loaded. The server's updated task refreshes the
     * detail views only, and the flipper page stays as it is.
     */
    private void changePrinter(Printer printer) {
        String taskId = task != null && task.getId() != null ? task.getId() : null;

        if (taskId == null) {
            return;
        }

        this.updatePrinterTask = getApiClient().updateTask(taskId, printer.getId());
        this.updatePrinterTask.enqueue(new ProgressCallback<Task>(getContext(), this) {
            @Override
            public void onSuccess(Task task) {
                PrintingActivity.this.task = task;
                fillData(task);
            }
        });
    }

    private void fillData(Task task) {
        // A rating that is present and nonzero locks the stars and shows the thank-you view. Null
        // or zero shows the rating controls so the user can submit one.
        if (task.getRating() != null && task.getRating() != 0) {
            starRating.setIsIndicator(true);
            starRating.setRating(task.getRating());
            submitStarView.setVisibility(View.GONE);
            starRating.setVisibility(View.GONE);
            commentTextInputLayout.setVisibility(View.GONE);
            thankUsedView.setVisibility(View.VISIBLE);
        } else {
            submitStarView.setVisibility(View.VISIBLE);
            starRating.setVisibility(View.VISIBLE);
            commentTextInputLayout.setVisibility(View.VISIBLE);
        }

        // The availability date shows only when this is non-null. The first-time error branch
        // clears it so the date stays hidden.
        String timeAvailable = task.canPrintUtilDate(this);
        if (firstTime) {
            if (!error) {
                printPaperView.setVisibility(View.VISIBLE);
                printDescriptionView.setVisibility(View.VISIBLE);
                stateIconView.setImageResource(R.drawable.ic_success);
                statusTextView.setText(R.string.printing_payment_approve);
            } else {
                printPaperView.setVisibility(View.GONE);
                printDescriptionView.setVisibility(View.GONE);
                stateIconView.setImageResource(R.drawable.ic_fail);
                statusTextView.setText(R.string.printing_payment_not_approve);
                timeAvailable = null;
            }
        }
        Printer printer = task.getPrinter();
        if (printer != null) {
            printerNameTextView.setText(printer.getName() + " (" + printer.getLocationId() + ")");
        }
        // Runs after the first-time branch, so a paid task with a non-empty QR code shows the
        // print button even when the error header hid it.
        if (StringUtils.isNotEmpty(task.getQrcode()) && "paid".equals(task.getState())) {
            printPaperView.setVisibility(View.VISIBLE);
        }
        printAvailableToDateTextView.setVisibility(timeAvailable == null ? View.GONE : View.VISIBLE);
        printAvailableToDateTextView.setText(timeAvailable);
        // JPEG and PNG files get the `ic_pdf` drawable; every other type gets `ic_docx_small`.
        int type = DocumentUtils.getFileType(task.getOriFilename());
        if (type == DocumentUtils.TYPE_JPEG || type == DocumentUtils.TYPE_PNG) {
            documentImageView.setImageResource(R.drawable.ic_pdf);
        } else {
            documentImageView.setImageResource(R.drawable.ic_docx_small);
        }
        if (task.isDuplex()) {
            onePageOrFrontBackTextView.setText(getString(R.string.payment_one_page_or_front_back_prefix, getString(R.string.payment_page_2_sided)));
        } else {
            onePageOrFrontBackTextView.setText(getString(R.string.payment_one_page_or_front_back_prefix, getString(R.string.payment_page_1_sided)));
        }
        copiesView.setText(getString(R.string.payment_copies_prefix, task.getCopies()));
        String strColor = task.getContentType().equals("mono") ? getString(R.string.e_receive_type_mono) : getString(R.string.e_receive_type_color);
        colorView.setText(getString(R.string.payment_color_prefix, strColor));
        // A null or empty page list means every page is printed, and both cases show the "all"
        // label; otherwise the pages are joined with commas, for example "1,3,5".
        if (task.getPages() != null) {
            if (!task.getPages().isEmpty()) {
                printRangView.setText(getString(R.string.payment_page_rang_prefix, StringUtils.join(task.getPages(), ",")));
            } else {
                printRangView.setText(getString(R.string.payment_page_rang_prefix, getString(R.string.print_setting_print_rang_all)));
            }
        } else {
            printRangView.setText(getString(R.string.payment_page_rang_prefix, getString(R.string.print_setting_print_rang_all)));
        }
        if (!isInitialized) {
            connectFireStoreIfNeeded();
            isInitialized = true;
        }
    }

    private void connectFireStoreIfNeeded() {
        if ("printing".equals(task.getState()) || "queue".equals(task.getState())) {
            connectFireStore();
        }
    }

    /**
     * Maps the state string to a flipper page: 1 for "paid", 2 or 3 for "queue" and "printing"
     * (chosen by the live status), 4 for "printed" with banners, and 0 for anything else.
     */
    private void updateState(Task task) {
        switch (task.getState()) {
            case "printing":
            case "queue":
                updateTaskStatus(taskStatus);
                break;
            case "paid":
                displayView(1);
                break;
            case "printed":
                taskPrinted = task;
                displayView(4);
                initBanners(task.getState());
                break;
            default:
                displayView(0);
                break;
        }
        // With no rating the bar is made editable. An existing rating is copied into the bar, and
        // its lock is left to `fillData`.
        if (task.getRating() != null) {
            starRating.setRating(task.getRating());
        } else {
            starRating.setIsIndicator(false);
        }
        // Compares with the previously held task before it is replaced below, so the state event
        // is posted only when the state really changed.
        if (!this.task.getState().equals(task.getState())) {
            notifyStateChange();
        }
        // Polling runs only in the two active states and stops for every other state, including a
        // cancel back to "paid".
        if ("printing".equals(task.getState()) || "queue".equals(task.getState())) {
            startCountDownTask();
        } else {
            stopCountDownTask();
        }
        this.task = task;
    }

    /**
     * Shows the queue length and estimated finish time as HH:mm:ss. The negative button only
     * closes the dialog; the positive one goes on to the token and print request.
     */
    private void showPrintQueueDialog(EstimateTime estimateTime) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getContext());
        dialog.setMessage(getString(R.string.printing_confirm_queue, estimateTime.getQueue(), timeFormat.format(estimateTime.getEstimateTime())));

        dialog.setNegativeButton(R.string.printing_location_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.printing_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTracker().trackEvent("ui_action", "click", "print_now_task_button");
                getRecaptchaToken();
            }
        });
        dialog.show();
    }

    /**
     * Switches only when the page differs, so repeated updates with the same state do not replay
     * the fade animation.
     */
    private void displayView(int index) {
        if (viewFlipper.getDisplayedChild() != index) {
            viewFlipper.setDisplayedChild(index);
        }
    }

    /**
     * Locks the stars and shows the thanks view before the request is sent. The fractional rating
     * is cut to an int, so 3.5 stars is sent as 3.
     */
    private class OnSubmitStarViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "rate_task_button");
            starRating.setIsIndicator(true);
            submitStarView.setVisibility(View.GONE);
            tvEreceive.setVisibility(View.GONE);
            thankUsedView.setVisibility(View.VISIBLE);
            // The e-receipt flows also reach this request by calling `performClick` on the submit
            // view after setting `goEreceive`.
            ratingTask((int) starRating.getRating(), commentEditText.getText().toString());
        }
    }

    private class OnPrinterViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "change_printer_task_button");
            openPrinterSelectDialog();
        }
    }

    /**
     * Ignores clicks within one second of the last launch, and opens the deep link only when the
     * package check passes.
     */
    private class OnLineClickListener implements View.OnClickListener {
        private long timeStamp;

        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "line_button");
            if (System.currentTimeMillis() - timeStamp > 1000 && isLineAppInstalled(v.getContext())) {
                String myLINEAccount = "@sampleaccount";
                Uri uri = Uri.parse("line://oaMessage/" + myLINEAccount + "/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                timeStamp = System.currentTimeMillis();
            }
        }
    }

    /**
     * Needs a saved address. Without one it opens address selection, and `onActivityResult`
     * carries on from there.
     */
    private class OnEreceiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "receipt_task_button");
            User user = DoubleA.getInstance().getUser();
            // From history the receipt screen opens with the current task and this screen closes.
            // Otherwise the rating is submitted first, and its success opens the receipt.
            if (user.getAddress() != null && !user.getAddress().isEmpty()) {
                String action = getIntent().getAction();
                if (action != null && action.equals(ACTION_HISTORY)) {
                    Intent receiptIntent = new Intent(PrintingActivity.this, NewErececiveActivity.class);
                    receiptIntent.putExtra("task", task);
                    startActivity(receiptIntent);
                    finish();
                } else {
                    // Here the receipt opens after rating only when the default language code is
                    // "th"; the address-selection return path in `onActivityResult` sets it
                    // without that check.
                    goEreceive = getString(R.string.default_language_code).equals("th");
                    submitStarView.performClick();
                }
            } else {
                Intent intent = EreceiveAddressSelectionActivity.create(PrintingActivity.this);
                startActivityForResult(intent, REQUEST_RECEIPT);
            }
        }

    }

    private class OnDeliveryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showURL("https://forms.example/delivery-request");
        }
    }

    /**
     * Opens the dialer with the call-center number, ignoring clicks within one second of the last
     * one.
     */
    private class OnCallCenterClickListener implements View.OnClickListener {
        private long timeStamp;

        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "call_center_button");
            if (System.currentTimeMillis() - timeStamp > 1000) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.call_center_phone_number)));
                startActivity(intent);
                timeStamp = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sends the star count and comment. On success it either opens the receipt screen with
     * `taskPrinted` or returns `RESULT_OK` to the caller, and it finishes this screen either way.
     */
    private void ratingTask(int numStars, String comment) {
        this.ratingTask = getApiClient().ratingTask(task.getId(), numStars, comment);
        this.ratingTask.enqueue(new ProgressCallback<Task>(getContext()) {
            @Override
            public void onSuccess(Task task) {
                if (goEreceive) {
                    Intent intent = new Intent(PrintingActivity.this, NewErececiveActivity.class);
                    intent.putExtra("task", taskPrinted);
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    /**
     * Posts a `PaymentSuccessEvent` on the shared bus so other screens can react to a state
     * change.
     */
    private void notifyStateChange() {
        getBus().post(new PaymentSuccessEvent());
    }

    private void openPrinterSelectDialog() {
        Intent intent = PrinterChooserActivity.create(this, task);
        startActivityForResult(intent, REQUEST_PRINTER);
    }

    @Override
    public void onSelected(Printer printer) {
        changePrinter(printer);
    }

    /**
     * Releases everything that could call back into this screen: the snapshot listener, the
     * countdown, the timer and all six pending requests. This happens before `super.onDestroy`.
     */
    @Override
    protected void onDestroy() {
        if (this.listenerRegistration != null) {
            this.listenerRegistration.remove();
        }
        stopCountDownTask();
        if (timer != null) {
            timer.cancel();
        }
        CallUtils.cancel(taskCall, ratingTask, updatePrinterTask, printTask, cancelTask, getPrintTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        getTracker().trackEvent("ui_action", "click", "close_task_button");
        super.onBackPressed();
    }

    /**
     * Handles three kinds of result: a printer picked in the chooser, a finished address
     * selection, and a scan result from the ZXing integrator.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRINTER && resultCode == RESULT_OK) {
            Printer printer = data.getParcelableExtra("printer");
            if (printer != null) {
                onSelected(printer);
            }
        }

        // After an address is saved it runs the same branch as the e-receipt click, but only if
        // the user now has a non-empty address.
        if (requestCode == REQUEST_RECEIPT && resultCode == RESULT_OK) {
            User user = DoubleA.getInstance().getUser();
            if (user.getAddress() != null && !user.getAddress().isEmpty()) {
                String action = getIntent().getAction();
                if (action != null && action.equals(ACTION_HISTORY)) {
                    Intent intent = new Intent(this, NewErececiveActivity.class);
                    intent.putExtra("task", task);
                    startActivity(intent);
                    finish();
                } else {
                    goEreceive = true;
                    submitStarView.performClick();
                }
            }
        }

        // `parseActivityResult` returns null for request codes that are not the integrator's own,
        // so the printer and receipt results fall through here with no effect.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                // The scanned text becomes the id of an otherwise empty `Printer`, which is enough
                // for `changePrinter`, since it sends only the id.
                Printer printer = new Printer();
                printer.setId(result.getContents());
                onSelected(printer);
            }
        }
    }

    /**
     * Adapter passed to the request callbacks so their progress show and hide calls reach this
     * screen's own progress indicator.
     */
    private class ContentProgressbarOwn implements ProgressbarOwn {

        @Override
        public void onShowProgress() {
            PrintingActivity.this.onShowProgress();
        }

        @Override
        public void onHideProgress() {
            PrintingActivity.this.onHideProgress();
        }
    }
}
