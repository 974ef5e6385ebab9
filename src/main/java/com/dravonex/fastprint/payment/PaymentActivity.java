/*
 * Drives checkout for one print task. It shows the task summary and price, applies promotion
 * codes, and lets the user pick a payment method from a grid or a saved card, then sends the
 * payment request. The server returns an updated Task whose state decides the next step. A "paid"
 * state jumps straight to the printing screen. A "paying" state opens the flow for the task's
 * gateway. That flow reports back through onActivityResult or a deep link in onNewIntent and ends
 * in a confirm call. Shared mutable state is the task copy, the chosen paymentMethod, the
 * saved-card omiseToken and the accepted selectedPromotionCode. Every server response may replace
 * the task, and the UI is re-rendered from it.
 */
package com.dravonex.fastprint.payment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.ccpp.CCPPPaymentActivity;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.event.PaymentSuccessEvent;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.task.BackgroundCallback;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.task.TaskProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.CreditCardUtils;
import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.framework.view.SimpleNegativeClickListener;
import com.dravonex.fastprint.framework.widget.GridSpacingItemDecoration;
import com.dravonex.fastprint.kPlus.KPlusPaymentActivity;
import com.dravonex.fastprint.kPlus.interfaces.OnKPlusPaymentActivityResult;
import com.dravonex.fastprint.models.PaymentMethodItem;
import com.dravonex.fastprint.models.SelectPromoForm;
import com.dravonex.fastprint.models.data.Status;
import com.dravonex.fastprint.models.data.creditcard.CreditCard;
import com.dravonex.fastprint.models.data.creditcard.CreditCards;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.data.user.User;
import com.dravonex.fastprint.models.promotion.PromotionCode;
import com.dravonex.fastprint.payment.adapter.PaymentMethodAdapter;
import com.dravonex.fastprint.printer.PrintingActivity;
import com.dravonex.fastprint.promotion.OnPromotionsActivityResult;
import com.dravonex.fastprint.promotion.OnScanPromotionActivityResult;
import com.dravonex.fastprint.promotion.PromotionsActivity;
import com.dravonex.fastprint.promotion.ScanPromotionActivity;
import com.dravonex.fastprint.trueMoney.OnTrueMoneyPaymentActivityResult;
import com.dravonex.fastprint.trueMoney.TrueMoneyPaymentActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentActivity extends AbstractProgressActivity {

    /**
     * Request codes tell onActivityResult which launched screen is returning. The two K-Plus codes
     * are handled by the same branch.
     */
    private static final int PAYMENT_REQUEST = 555;
    private static final int PAYMENT_TRUE_MONEY_REQUEST = 556;
    private static final int PROMOTION_REQUEST = 557;
    private static final int PROMOTION_QR_CODE_REQUEST = 558;
    private static final int PAYMENT_K_PLUS_REQUEST = 559;
    private static final int PAYMENT_K_PLUS_CONFIRM_REQUEST = 560;

    private TextView amountTotalView;


    private RecyclerView recyclerView;
    private LinearLayout omiseContainer;

    /**
     * Holds every saved-card radio registered by bindLayout. Each card row is inflated separately,
     * so the row click listener and didSelectPaymentMethods walk this list by hand to keep at most
     * one card checked.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();

    private PaymentMethodAdapter adapter = new PaymentMethodAdapter();

    /**
     * Gateway key of the current choice, or null until the user picks one. It drives the pay-now
     * guard, the confirmation dialog and whether the saved-card container is shown.
     */
    private String paymentMethod;

    /**
     * Latest server copy of the task. selectPromoCode and payNow replace it with their responses,
     * and it is saved in instance state so a recreated activity keeps recalculated amounts.
     */
    private Task task;
    /**
     * Id of the checked saved card. It is set by the radio listener and cleared when a grid method
     * is picked, and it is sent with the pay request.
     */
    private String omiseToken;

    private TextView copiesView;
    private TextView printRangView;
    private TextView colorView;
    private Group fullPriceGroupView;
    private TextView fullPriceTextView;
    private Group discountView;
    private TextView discountTitleTextView;
    private TextView discountTextView;
    private LinearLayout promotionCodeView;
    private TextView promotionCodeTextView;
    private TextView conditionTextView;

    private TextView onePageOrFrontBackTextView;
    private TextView pagePerSheetTextView;
    /**
     * Outstanding calls are kept so each fetch can cancel its previous request and onDestroy can
     * cancel all of them.
     */
    private Call payTask;
    private Call confirmTask;
    private Call creditCardsTask;
    private Call getPromotionTask;
    /**
     * defaultPromotionCode is the code fetched and auto-applied on open. selectedPromotionCode is
     * only set once the server accepts a code.
     */
    private PromotionCode defaultPromotionCode;
    private PromotionCode selectedPromotionCode;
    private ImageView qrCodeImageView;
    private Call selectPromotionTask;

    /**
     * Built by a field initializer, before onCreate runs. The list order is the grid order.
     */
    private ArrayList<PaymentMethodItem> paymentMethodItems = getPaymentMethods();

    /**
     * Created lazily on first use and reused afterwards, as is installLinePayDialog below.
     */
    private AlertDialog notEoughtDialog;

    private AlertDialog installLinePayDialog;

    @Override
    protected String getScreenName() {
        return "payment";
    }

    /**
     * The task travels as a parcelable extra under "extra-task", which onCreate reads back on
     * first launch.
     */
    public static Intent create(Context context, Task task) {
        final Intent created = new Intent(context, PaymentActivity.class);
        created.putExtra("extra-task", task);
        return created;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        final Toolbar toolbarView = findViewById(R.id.toolbarView);
        setSupportActionBar(toolbarView);

        // On recreation the saved copy is used instead of the extra, because the saved copy may
        // already carry server-side changes such as an applied promotion.
        if (savedInstanceState == null) {
            task = getIntent().getParcelableExtra("extra-task");
        } else {
            task = savedInstanceState.getParcelable("state-task");
        }

        amountTotalView = findViewById(R.id.amountTotalView);
        omiseContainer = findViewById(R.id.omiseContainer);

        copiesView = findViewById(R.id.copiesView);
        printRangView = findViewById(R.id.printRangView);
        colorView = findViewById(R.id.colorView);
        fullPriceGroupView = findViewById(R.id.fullPriceGroup);
        fullPriceTextView = findViewById(R.id.fullPriceTextView);

        discountView = findViewById(R.id.discountGroup);
        discountTitleTextView = findViewById(R.id.discountTitleTextView);
        discountTextView = findViewById(R.id.discountTextView);
        promotionCodeView = findViewById(R.id.promotionCodeView);
        promotionCodeTextView = findViewById(R.id.promotionCodeTextView);
        qrCodeImageView = findViewById(R.id.qrCodeImageView);
        conditionTextView = findViewById(R.id.conditionTextView);

        onePageOrFrontBackTextView = findViewById(R.id.onePageOrFrontBackTextView);
        pagePerSheetTextView = findViewById(R.id.pagePerSheetTextView);

        // Grid taps go through didSelectPaymentMethods, which may refuse the choice before
        // anything is stored.
        adapter.setOnPaymentMethodItemListener(this::didSelectPaymentMethods);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);

        // Three columns with eight fixed methods gives rows of 3, 3 and 2 items. Spacing is
        // applied between cells only, not at the outer edges.
        final int spanCount = 3;
        final int spacing = getResources().getDimensionPixelOffset(R.dimen.spaceNormal);
        final boolean includeEdge = false;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        View payNowView = findViewById(R.id.payNowView);

        payNowView.setOnClickListener(new OnPayNowClickListener());

        promotionCodeView.setOnClickListener(view -> showPromotions());
        qrCodeImageView.setOnClickListener(view -> showScanQRCode());
        adapter.addAll(paymentMethodItems);
        // Hidden until updateForm decides from the task's price group whether the condition
        // applies.
        conditionTextView.setVisibility(View.GONE);

        // The form is drawn from the task first. Saved cards and the default promotion arrive
        // asynchronously and update the screen when they land.
        updateForm();
        fetchCreditCards();
        fetchPromotion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Return path from a browser or app-based gateway. The URI path, with the scheme prefix
        // removed if present, is taken as the task id, and the transactionId query parameter is
        // the transaction to confirm.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            final String transactionId = uri.getQueryParameter("transactionId");
            String taskId = Uri.parse(StringUtils.replace(uri.getPath(), "doubleafastprint://", "")).getPath();

            confirmPayment(taskId, transactionId);
        }
    }

    /**
     * Confirms a deep-linked transaction. The default error handling is switched off, so any
     * failure goes to failPayment, which opens the printing error screen, and success goes through
     * successPayment.
     */
    private void confirmPayment(String taskId, String transactionId) {
        confirmTask = getApiClient().confirmTask(taskId, transactionId);
        confirmTask.enqueue(new ProgressCallback<Task>(getContext(), this) {
            @Override
            protected boolean useDefaultError() {
                return false;
            }

            @Override
            public void onSuccess(Task task) {
                successPayment(task);
            }

            @Override
            public void onError(Throwable t) {
                failPayment();
            }
        });
    }

    /**
     * Walks the row's children and wires them by type. A radio gets a check listener carrying the
     * method and card id, and the row gets a click listener that checks that radio; the radio is
     * also registered in radioButtons. A TextView gets the card digits and an ImageView gets the
     * brand icon, but only when a card is given. The same group is returned.
     */
    private View bindLayout(ViewGroup viewGroup, String paymentMethod, CreditCard creditCard) {
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i <= childCount; i++) {
            final View childView = viewGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                final RadioButton radioButton = ((RadioButton) childView);
                // The token is the card id for a card row, or null when no card is supplied.
                radioButton.setOnCheckedChangeListener(new OnRadioCheckedChangeListener(paymentMethod, creditCard != null ? creditCard.getId() : null));
                viewGroup.setOnClickListener(new OnLayoutClickListener(paymentMethod, radioButton));
                radioButtons.add(radioButton);
            } else if (childView instanceof TextView) {
                if (creditCard != null) {
                    final TextView textView = ((TextView) childView);
                    textView.setText(creditCard.getDigits());
                }
            } else if (childView instanceof ImageView) {
                if (creditCard != null) {
                    final ImageView imageView = ((ImageView) childView);
                    final int brandResource = CreditCardUtils.getCardResource(creditCard.getBrand());
                    imageView.setImageResource(brandResource);
                }
            }
        }
        return viewGroup;
    }


    /**
     * Cancels any earlier request and loads the saved cards. The default error UI is off, so a
     * failure leaves the card list empty without a message. Each card on the returned page is
     * appended as a row.
     */
    private void fetchCreditCards() {
        CallUtils.cancel(creditCardsTask);
        creditCardsTask = getApiClient().getCreditCards(null);
        creditCardsTask.enqueue(new ProgressCallback<CreditCards>(getContext()) {

            @Override
            protected boolean useDefaultError() {
                return false;
            }

            @Override
            public void onSuccess(CreditCards cards) {
                for (final CreditCard card : cards.getPage()) {
                    addCreditCard(card);
                }
            }
        });
    }

    private void addCreditCard(final CreditCard creditCard) {
        final View transactionView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_creditcard, omiseContainer, false);
        omiseContainer.addView(transactionView);
        // Card rows are bound to the "2c2p" method, so checking one selects that gateway with the
        // card id as the token.
        bindLayout((ViewGroup) transactionView, "2c2p", creditCard);
    }

    /**
     * Loads the server's default promotion without a progress UI and submits it through
     * selectPromoCode. When the body is null or the call fails, nothing is applied and nothing is
     * shown.
     */
    private void fetchPromotion() {
        CallUtils.cancel(getPromotionTask);

        getPromotionTask = getApiClient().getPromotionCode();
        getPromotionTask.enqueue(new BackgroundCallback() {

            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);
                if (response.body() != null) {
                    defaultPromotionCode = (PromotionCode) response.body();
                    selectPromoCode(defaultPromotionCode);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Asks the server to apply a code to the task, cancelling any pending request first. On
     * success the returned task replaces the local one, since it carries the recalculated amounts,
     * and the code becomes the selection. On an empty body, an error is shown only when the
     * requested id differs from the default's. For example, with default "A", a rejected "A" stays
     * silent, while a rejected "B" shows the server message.
     */
    private void selectPromoCode(PromotionCode promotionCode) {
        if (promotionCode == null) {
            return;
        }

        CallUtils.cancel(selectPromotionTask);
        SelectPromoForm selectPromoForm = new SelectPromoForm(task.getId(), promotionCode.getId());
        selectPromotionTask = getApiClient().selectPromoCode(task.getId(), selectPromoForm);
        selectPromotionTask.enqueue(new BackgroundCallback() {

            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);
                if (response.body() != null) {
                    task = (Task) response.body();
                    selectedPromotionCode = promotionCode;
                    updatePromotionCodeviewUI();
                    updateAmountUI();
                } else {
                    // Missing or blank ids both become "", so when neither code has an id they
                    // compare equal and no message is shown.
                    String defaultPromotionId = "";
                    if (defaultPromotionCode != null && !StringUtils.isBlank(defaultPromotionCode.getId())) {
                        defaultPromotionId = defaultPromotionCode.getId();
                    }

                    String requestedPromotionId = "";
                    if (promotionCode != null && !StringUtils.isBlank(promotionCode.getId())) {
                        requestedPromotionId = promotionCode.getId();
                    }

                    if (!requestedPromotionId.equals(defaultPromotionId)) {
                        Status errorMessage = getErrorMessage(response);
                        // Prefers the message parsed from the error body and falls back to the
                        // HTTP status message.
                        showMessage(errorMessage != null ? errorMessage.getMessage() : response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                showMessage(t.getMessage());
            }
        });
    }

    /**
     * Parses the error body as a Status using the shared Gson from ServiceLocator. Any exception,
     * such as an absent body or JSON that is not a Status, yields null.
     */
    private Status getErrorMessage(Response response) {
        try {

            Gson gson = ServiceLocator.getInstance().getService(Gson.class);
            return gson.fromJson(response.errorBody().charStream(), Status.class);

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * A promotion with a type switches to the three-line breakdown taken straight from the task's
     * server-computed fields. For example, with amount 50, discount 10 and pay amount 40, the rows
     * show 50.00, 10.00 and 40.00, each inside the prefix string. Otherwise only the full amount
     * is shown as the total.
     */
    private void updateAmountUI() {
        if (selectedPromotionCode != null &&
            selectedPromotionCode.getType() != null) {

            fullPriceGroupView.setVisibility(View.VISIBLE);
                discountView.setVisibility(View.VISIBLE);
                String discountTitle = getString(R.string.payment_discount_title);
                if (StringUtils.isNoneEmpty(selectedPromotionCode.getName())) {
                    discountTitle += " (" + selectedPromotionCode.getName() + ")";
                }
                discountTitleTextView.setText(discountTitle);
                setPriceAmount(fullPriceTextView, task.getAmount());
                setPriceAmount(discountTextView, task.getDiscountAmount());
                setPriceAmount(amountTotalView, task.getPayAmount());
            } else {
                fullPriceGroupView.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
                discountTitleTextView.setText(getString(R.string.payment_discount_title));
                // Without a promotion the total is the undiscounted amount, formatted the same way
                // as setPriceAmount.
                amountTotalView.setText(getString(R.string.payment_amount_prefix, String.format(Locale.getDefault(), "%.2f", task.getAmount())));
            }
    }

    /**
     * An accepted code with text is shown upper-cased in the primary colour. Otherwise the
     * placeholder prompt is shown in grey.
     */
    private void updatePromotionCodeviewUI() {
        if (selectedPromotionCode != null &&
                StringUtils.isNoneEmpty(selectedPromotionCode.code)) {

            promotionCodeTextView.setText(selectedPromotionCode.code.toUpperCase());
            promotionCodeTextView.setTextColor(getResources().getColor(R.color.textPrimary));
        } else {

            promotionCodeTextView.setText(getString(R.string.enter_promotion_code));
            promotionCodeTextView.setTextColor(getResources().getColor(R.color.grey5));
        }
    }

    /**
     * Opens the promotion list with the task amount, which is 0 when there is no task, and the
     * current selection. The current selection is passed only when its id differs from the default
     * code's. For example, with default "A" and selection "A" null is passed, while with selection
     * "B" code B is passed.
     */
    private void showPromotions() {
        double selectedAmount = 0;
        if (task != null) {
            selectedAmount = task.getAmount();
        }

        String previousPromotionId = "";
        if (defaultPromotionCode != null &&
                !StringUtils.isBlank(defaultPromotionCode.getId())) {
            previousPromotionId = defaultPromotionCode.getId();
        }

        String newSelectPromotionId = "";
        if (selectedPromotionCode != null &&
                !StringUtils.isBlank(selectedPromotionCode.getId())) {
            newSelectPromotionId = selectedPromotionCode.getId();
        }

        // The default promotion is not passed on as a user selection
        Intent intent = PromotionsActivity.Companion.create(getContext(),
                previousPromotionId.equals(newSelectPromotionId) ? null : selectedPromotionCode, selectedAmount);
        startActivityForResult(intent, PROMOTION_REQUEST);
    }


    /**
     * Formats with two decimals in the device locale, so 12.5 becomes "12.50", or "12,50" in
     * locales that use a comma. The result is wrapped in the currency prefix string.
     */
    private void setPriceAmount(TextView textView, float amount) {
        textView.setText(getString(R.string.payment_amount_prefix, String.format(Locale.getDefault(),"%.2f", amount)));
    }

    /**
     * The scanner gets the task amount, or 0 when there is no task.
     */
    private void showScanQRCode() {
        double amount = 0;
        if (task != null) {
            amount = task.getAmount();
        }
        Intent intent = ScanPromotionActivity.Companion.create(this, amount);
        startActivityForResult(intent, PROMOTION_QR_CODE_REQUEST);
    }


    /**
     * Both the list and the QR scanner results end here, so a code from either source follows the
     * same server validation.
     */
    private void handleSelectedPromotionCode(PromotionCode promotionCode) {
        selectPromoCode(promotionCode);
    }

    /**
     * Keys shared with the adapter and the gateway switches. The "credit" and "walletCredit" keys
     * are checked against the user's balances when picked.
     */
    private ArrayList<PaymentMethodItem> getPaymentMethods() {
        ArrayList<PaymentMethodItem> paymentMethodItems = new ArrayList<>();
        paymentMethodItems.add(new PaymentMethodItem("credit"));
        paymentMethodItems.add(new PaymentMethodItem("walletCredit"));
        paymentMethodItems.add(new PaymentMethodItem("line"));
        paymentMethodItems.add(new PaymentMethodItem("trueMoney"));
        paymentMethodItems.add(new PaymentMethodItem("2c2p"));
        paymentMethodItems.add(new PaymentMethodItem("kbank"));
        paymentMethodItems.add(new PaymentMethodItem("promptpay"));
        paymentMethodItems.add(new PaymentMethodItem("shopeepay"));
        return paymentMethodItems;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current task, which may have been replaced by server responses, for the
        // savedInstanceState branch in onCreate.
        outState.putParcelable("state-task", task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch hands the raw result to the launched screen's companion helper, which calls
        // back only with parsed outcomes. Cancel callbacks do nothing, so the user stays on this
        // screen.
        switch (requestCode) {
            // Return from the card gateway. Any result other than cancel confirms the task with no
            // payment code.
            case PAYMENT_REQUEST:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                confirmTask(null, false);
                break;
            case PAYMENT_TRUE_MONEY_REQUEST:
                // The TrueMoney screen yields a payment code, which is sent with the confirm
                // request.
                TrueMoneyPaymentActivity.Companion.onActivityResult(resultCode, data, new OnTrueMoneyPaymentActivityResult() {
                    @Override
                    public void onGotPaymentCode(String paymentCode) {
                        confirmTrueMoney(paymentCode);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case PROMOTION_REQUEST:
                PromotionsActivity.Companion.onAcitivityResult(resultCode, data, new OnPromotionsActivityResult() {
                    @Override
                    public void onSelectPromotion(PromotionCode promotionCode) {
                        handleSelectedPromotionCode(promotionCode);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                break;
            case PROMOTION_QR_CODE_REQUEST:
                ScanPromotionActivity.Companion.onActivityResult(resultCode, data, new OnScanPromotionActivityResult() {
                    @Override
                    public void didReceivePromotionCode(PromotionCode promotionCode) {
                        handleSelectedPromotionCode(promotionCode);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            // Both K-Plus codes share this handling. A reported success triggers a confirm call
            // with no payment code.
            case PAYMENT_K_PLUS_REQUEST:
            case PAYMENT_K_PLUS_CONFIRM_REQUEST:
                KPlusPaymentActivity.Companion.onActivityResult(resultCode, data, new OnKPlusPaymentActivityResult() {
                    @Override
                    public void onPaymentSuccess() {
                        confirmKbankPayment();
                    }

                    @Override
                    public void onCancel() {


                    }
                });

                break;
            default:
                // Codes not started here are passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }



    /**
     * Built once and reused. Its positive button opens a market: URI so the user can install the
     * app whose absence made launchUrl fail.
     */
    private AlertDialog getInstallLinePayDialog() {
        if (installLinePayDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
            builder.setTitle(R.string.payment_install_line_pay_title);
            builder.setMessage(R.string.payment_install_line_pay_message);
            builder.setPositiveButton(R.string.common_install, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=jp.naver.line.android"));
                    startActivity(intent);
                }
            });
            installLinePayDialog = builder.create();
            return installLinePayDialog;
        }
        return installLinePayDialog;
    }

    /**
     * Credit to spend on the pay request. It is the smaller of the user's credit and the task
     * amount when credit is positive, and 0 otherwise. For example, credit 30 and amount 50 gives
     * 30, credit 80 gives 50, and credit 50 gives 50 through the else branch.
     */
    private float getCalculateUsedCredit() {
        if(task.getUser() == null) {
            return 0;
        }
        if (task.getUser().getCredit() > 0) {
            if (task.getUser().getCredit() > task.getAmount()) {
                return task.getAmount();
            } else {
                if (task.getUser() != null) {
                    return task.getUser().getCredit();
                }
            }
        }
        return 0;
    }



    /**
     * Re-renders the summary from the task. It does nothing when there is no task. It runs on
     * create, after each method selection and after a pay response that is not yet paid, so every
     * step here must tolerate repeated calls.
     */
    private void updateForm() {
        if (task == null) {
            return;
        }

        final double priceMono = task.getPriceMono();
        final double priceColor = task.getPriceColor();
        String printName = "";
        if (task.getPriceGroupType() != null) {
            // The condition note appears only for the "printer" price group when some mono or
            // colour price is positive. The printer name is empty when the printer or its name is
            // missing.
            conditionTextView.setVisibility((priceColor > 0 || priceMono > 0) && task.getPriceGroupType().equals("printer") ? View.VISIBLE :
                    View.GONE);

            if (task.getPrinter() != null && task.getPrinter().getName() != null) {
                printName = task.getPrinter().getName();
            }
            conditionTextView.setText(getString(R.string.payment_service_point_promotion_condition, printName));
        }


        // Page strings are sorted numerically in place before being joined. For example,
        // ["10","2","1"] is shown as "1,2,10" instead of in string order.
        if (task.getPages() != null) {
            sort(task.getPages());
        }


        copiesView.setText(getString(R.string.payment_copies_prefix, task.getCopies()));

        // Any content type other than "mono" is labelled as colour.
        String colorName = task.getContentType().equals("mono") ? getString(R.string.e_receive_type_mono) : getString(R.string.e_receive_type_color);

        colorView.setText(getString(R.string.payment_color_prefix, colorName));


        // A null page list and an empty page list both show the "all pages" label.
        if (task.getPages() != null) {
            if (task.getPages().size() > 0) {
                printRangView.setText(getString(R.string.payment_page_rang_prefix, StringUtils.join(task.getPages(), ",")));
            } else {
                printRangView.setText(getString(R.string.payment_page_rang_prefix, getString(R.string.print_setting_print_rang_all)));
            }
        } else {
            printRangView.setText(getString(R.string.payment_page_rang_prefix, getString(R.string.print_setting_print_rang_all)));
        }

        // Within the shown code the pages-per-sheet line is always hidden, and the sides line
        // shows 2-sided when the task is duplex.
        if (task != null) {
            onePageOrFrontBackTextView.setVisibility(View.VISIBLE);
            pagePerSheetTextView.setVisibility(View.GONE);
            if (task.isDuplex()) {
                onePageOrFrontBackTextView.setText(getString(R.string.payment_one_page_or_front_back_prefix, getString(R.string.payment_page_2_sided)));
            } else {
                onePageOrFrontBackTextView.setText(getString(R.string.payment_one_page_or_front_back_prefix, getString(R.string.payment_page_1_sided)));
            }
        } else {
            onePageOrFrontBackTextView.setVisibility(View.GONE);
            pagePerSheetTextView.setVisibility(View.GONE);
        }



        // Saved cards are listed only while "2c2p" is the chosen method.
        if (paymentMethod != null ? paymentMethod.equals("2c2p") : false) {
            omiseContainer.setVisibility(View.VISIBLE);
        } else {
            omiseContainer.setVisibility(View.GONE);
        }

        promotionCodeView.setVisibility(task.isShouldShowPromoCode() ? View.VISIBLE : View.GONE);

        User user = task.getUser();
        // The adapter receives the user's credit balance, and only when the task carries a user.
        if (user != null) {
            adapter.setCredit(user.getCredit());
        }
        updateAmountUI();
    }


    /**
     * Shown when the task already has a gateway. The dialog cannot be cancelled, so one of its two
     * buttons must be used. Accept just closes it, while the change button closes it and asks
     * whether to leave via showChangePaymentMethodConfirmation. The message is HTML built from the
     * task's current payment name.
     */
    private void showCouldNotChangePaymentMethod() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog .setContentView(R.layout.view_dialog_edit_payment_unavailable);

        Button acceptButton = dialog.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button changMethodButton = dialog.findViewById(R.id.changMethodButton);
        changMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showChangePaymentMethodConfirmation();
            }
        });

        TextView detailText = dialog.findViewById(R.id.detailText);

        String message = getContext()
                .getString(R.string.payment_should_not_change_payment_method, task.getPaymentName());
        detailText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));

        dialog.show();
    }

    /**
     * The positive "later" button only dismisses. The negative "yes" button leaves through
     * backToHome.
     */
    private void showChangePaymentMethodConfirmation() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(getString(R.string.payment_change_payment_method_confirmation));
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.common_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                backToHome();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Finishes, posts PaymentSuccessEvent and restarts the parent activity's stack. This is the
     * same exit as successPayment, but without the printing screen on top.
     */
    private void backToHome() {
        finish();
        getBus().post(new PaymentSuccessEvent());
        final Intent upIntent = NavUtils.getParentActivityIntent(this);
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(upIntent)
                .startActivities();
    }

    private AlertDialog getNotEnoughtDialog() {
        if (notEoughtDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
            builder.setMessage(getString(R.string.payment_credit_warning));
            builder.setPositiveButton(R.string.common_ok, new SimpleNegativeClickListener());
            notEoughtDialog = builder.create();
            return notEoughtDialog;
        }
        return notEoughtDialog;
    }
    /**
     * Numeric comparison through Integer.valueOf, so every entry must parse as an int.
     */
    private void sort(List<String> pages) {

        Collections.sort(pages, (o1, o2) -> Integer.valueOf(o1).compareTo(Integer.valueOf(o2)));
    }

    /**
     * Carries the method key and the saved card id, which the handler copies into the activity's
     * selection fields.
     */
    private class OnRadioCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

        private final String token;
        private final String methodType;

        private OnRadioCheckedChangeListener(String methodType, String token) {
            this.methodType = methodType;
            this.token = token;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Only the newly checked button updates the selection. Unchecking another button fires
            // with isChecked == false and is ignored.
            if (isChecked) {

                // The saved-card tracking event fires only for card rows, which are the "2c2p"
                // rows with a non-empty token.
                if (methodType.equals("2c2p") && StringUtils.isNotEmpty(token)) {
                    getTracker().trackEvent("ui_action", "click", "saved_payment_button");
                }

                paymentMethod = methodType;
                omiseToken = token;
                // Re-renders so the saved-card container visibility follows the new method.
                updateForm();
            }
        }
    }

    /**
     * Makes a whole card row tappable. It checks this row's radio and unchecks all the others,
     * which gives single selection across separately inflated rows.
     */
    private class OnLayoutClickListener implements View.OnClickListener {

        private final RadioButton radioButton;
        private final String method;

        private OnLayoutClickListener(String method, RadioButton radioButton) {
            this.radioButton = radioButton;
            this.method = method;
        }

        @Override
        public void onClick(View view) {
            for (RadioButton radio : radioButtons) {
                if (radio == radioButton) {
                    radio.setChecked(true);
                } else {
                    radio.setChecked(false);
                }
            }
        }
    }

    /**
     * The only guard before paying is that a method is chosen.
     */
    private boolean validate() {
        return StringUtils.isNotEmpty(paymentMethod);
    }

    /**
     * Sends the chosen method, the credit to spend, the saved-card token and the accepted
     * promotion id. A response in the "paid" state finishes at once. Any other state re-renders
     * and lets processPayment open the gateway. Errors skip the default UI and open the printing
     * error screen.
     */
    private void payNow() {
        if (validate()) {
            float balance = 0;
            // Only the "credit" method spends credit; every other method sends a balance of 0.
            if ("credit".equals(paymentMethod)) {
                balance = getCalculateUsedCredit();
            }

            String promotionCodeId = null;
            if (selectedPromotionCode != null && selectedPromotionCode.getId() != null) {
                promotionCodeId = selectedPromotionCode.getId();
            }
            payTask = getApiClient().payTaskWithPaymentMethod(task.getId(), paymentMethod, balance, omiseToken, promotionCodeId);
            payTask.enqueue(new ProgressCallback<Task>(getContext(), this) {

                @Override
                protected boolean useDefaultError() {
                    return false;
                }

                @Override
                public void onSuccess(Task response) {
                    task = response;
                    if (task.getState().equals("paid")) {
                        successPayment(task);
                    } else {
                        updateForm();
                        processPayment();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    failPayment();
                }

            });
        }
    }

    /**
     * TrueMoney and K-Plus confirmations both use confirmTask with topUp false. TrueMoney also
     * sends its payment code.
     */
    private void confirmTrueMoney(String code) {
        confirmTask(code, false);
    }

    private void confirmKbankPayment() {
        confirmTask(null, false);
    }

    /**
     * Confirms the task after an external payment. TaskProgressCallback reports two
     * gateway-specific refusals through the hooks below, and success goes through successPayment,
     * which acts only on the "paid" state.
     */
    private void confirmTask(String paymentCode, boolean topUp) {
        confirmTask = getApiClient().confirmTask(task.getId(), paymentCode, topUp);
        confirmTask.enqueue(new TaskProgressCallback<Task>(getContext(), PaymentActivity.this) {

            @Override
            public void showBalanceIsNotEnough() {
                showBalanceIsNotEnoughDialog();
            }

            @Override
            public void trueMoneyNotSupportThisTransaction() {
                showTrueMoneyNotSupportThisTransactionDialog();
            }


            @Override
            public void onSuccess(Task response) {
                successPayment(response);
            }
        });
    }

    private void showTrueMoneyNotSupportThisTransactionDialog() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(getString(R.string.true_money_does_not_support));
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers a link to the wallet's fund-in page before dismissing, or a plain cancel.
     */
    private void showBalanceIsNotEnoughDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(getString(R.string.true_money_insuffient_fund));
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.true_money_go_to), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              showURL("https://tmn.co/tmnfundin");
                dialog.dismiss();
            }
        });


        builder.setNegativeButton(getString(R.string.true_money_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens the printing screen's error mode for this task. This activity is not finished, so Back
     * returns here.
     */
    private void failPayment() {
        startActivity(PrintingActivity.createFirstTimeError(getContext(), task.getId()));
    }

    /**
     * Only a "paid" task leaves the screen. The rebuilt stack is the parent activity with the
     * first-time printing screen on top. The event is posted so other screens can react before the
     * new stack starts. Any other state is ignored.
     */
    private void successPayment(Task task) {
        if (task.getState().equals("paid")) {
            finish();
            getBus().post(new PaymentSuccessEvent());
            final Intent upIntent = NavUtils.getParentActivityIntent(this);
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .addNextIntent(PrintingActivity.createFirstTime(getContext(), task.getId()))
                    .startActivities();
        }
    }

    /**
     * Only the "paying" state opens a gateway, and every other state leaves the user on this
     * screen.
     */
    private void processPayment() {
        switch (task.getState()) {

            case "paying":
                openPaymentMethod();
                break;

        }
    }

    /**
     * The gateway comes from the server's task, not the local choice, so keys outside the grid
     * list such as "bitazza" can appear here. "kbank" and "promptpay" share the K-Plus screen.
     * Unknown keys do nothing.
     */
    private void openPaymentMethod() {
        switch (task.getPaymentGateway()) {
            case "2c2p":
                open2c2pPayment();
                break;

            case "line":
                openLinePay();
                break;

            case "trueMoney":
                openTrueMoney();
                break;

            case "bitazza":
                openBitazza();
                break;

            case "shopeepay":
                openShopeePay();
                break;

            case "kbank":
            case "promptpay":
                openKPlus();
                break;
        }
    }

    private void openKPlus() {
        // The task's kbank information is passed through to the K-Plus screen.
        Intent intent = KPlusPaymentActivity.Companion.create(this, task.getKbankInformation(), true);
        startActivityForResult(intent, PAYMENT_K_PLUS_REQUEST);
    }

    private void openTrueMoney() {
        // The TrueMoney screen receives the "tasks" type and the task id, and its result arrives
        // under PAYMENT_TRUE_MONEY_REQUEST.
        Intent intent = TrueMoneyPaymentActivity.Companion.create(this, "tasks", task.getId());
        startActivityForResult(intent, PAYMENT_TRUE_MONEY_REQUEST);
    }


    /**
     * The line, shopeepay and bitazza gateways all hand the server's app URL to launchUrl.
     */
    private void openLinePay() {
        launchUrl(task.getPaymentUrl().getApp());
    }

    private void openShopeePay() {
        launchUrl(task.getPaymentUrl().getApp());
    }

    private void openBitazza() {
        launchUrl(task.getPaymentUrl().getApp());
    }

    /**
     * Opens the URL with ACTION_VIEW. When no activity can handle it, the "line" gateway offers
     * the install dialog and any other gateway shows a toast. Any other exception is shown as a
     * toast with its message, so the screen stays open.
     */
    private void launchUrl(String uri) {
        try {
            final Uri builtUri = Uri.parse(uri);
            final Intent intent = new Intent(Intent.ACTION_VIEW, builtUri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            switch (task.getPaymentGateway()) {
                case "line":
                    getInstallLinePayDialog().show();
                    break;
                default:
                    Toast.makeText(this, "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    anfe.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void open2c2pPayment() {
        // The server's payment URL object goes to the card screen, whose result arrives under
        // PAYMENT_REQUEST.
        Intent intent = CCPPPaymentActivity.Companion.create(PaymentActivity.this, task.getPaymentUrl());
        startActivityForResult(intent, PAYMENT_REQUEST);
    }

    /**
     * Compares credit with the discounted pay amount when a typed promotion is applied, and with
     * the full amount otherwise. For example, credit 40, amount 50 and pay amount 40 passes with
     * the promotion but fails without it.
     */
    private boolean validateCredit() {
        if (selectedPromotionCode != null && selectedPromotionCode.getType() != null) {
            return task.getUser().getCredit() >= task.getPayAmount();
        } else {
            return task.getUser().getCredit() >= task.getAmount();
        }

    }

    /**
     * Same rule as validateCredit, but against the wallet balance.
     */
    private boolean validateTopUpCredit() {
        if (selectedPromotionCode != null && selectedPromotionCode.getType() != null) {
            return task.getUser().getWalletCredit() >= task.getPayAmount();
        } else {
            return task.getUser().getWalletCredit() >= task.getAmount();
        }
    }

    /**
     * Reuses the payment-unavailable layout as a confirmation. Accept starts payNow and then
     * dismisses, while the other button only dismisses. It cannot be cancelled by tapping outside.
     */
    private void showPayKbankMethodConfirmationDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_dialog_edit_payment_unavailable);

        Button acceptButton = dialog.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payNow();
                dialog.dismiss();
            }
        });

        Button changeMethodButton = dialog.findViewById(R.id.changMethodButton);
        changeMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView detailText = dialog.findViewById(R.id.detailText);

        String message = getContext().getString(R.string.k_plus_payment_confirmation, getPaymentName());

        detailText.setText(message);

        dialog.show();
    }

    /**
     * Display names for the chosen key. Any key not listed, including "walletCredit", gives an
     * empty string. Within this class it is called only from the confirmation dialog, which is
     * reached only after the pay-now listener has checked that paymentMethod is not null.
     */
    public String getPaymentName() {
        switch (paymentMethod) {
            case "trueMoney":
                return "TrueMoney";
            case "credit":
                return "Credit Fastprint";
            case "line":
                return "Line Pay";
            case "shopeepay":
                return "Shopeepay";
            case "kbank":
                return "KPlus";
            case "promptpay":
                return "PromptPay";
            case "2c2p":
                return "Credit & Debit card";
            default:
                return "";

        }
    }

    /**
     * The two balance-based methods pay at once. Every other method first goes through the
     * confirmation dialog.
     */
    private void showPaymentConfirmationIfNeeded() {
        if ("credit".equals(paymentMethod) ||
                "walletCredit".equals(paymentMethod)) {
            payNow();

        } else {

            showPayKbankMethodConfirmationDialog();
        }
    }

    /**
     * timeStamp starts at 0, so the first tap always passes the throttle.
     */
    private class OnPayNowClickListener implements View.OnClickListener {
        private long timeStamp;

        @Override
        public void onClick(View v) {
            if (paymentMethod == null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                builder.setMessage(getString(R.string.payment_select_payment_method_validate));
                builder.setPositiveButton(R.string.common_ok, (dialog, which) -> dialog.dismiss());
                builder.show();
                return;
            }

            getTracker().trackEvent("ui_action", "click", "pay_payment_button");
            // Ignore repeated taps within one second
            if (System.currentTimeMillis() - timeStamp > 1000) {
                // The window counts from the last accepted tap, because timeStamp is only updated
                // here. Taps at t, t+500 and t+1200 ms run the first and third.
                if (paymentMethod != null)
                    showPaymentConfirmationIfNeeded();

                timeStamp = System.currentTimeMillis();
            }
        }

    }

    /**
     * The card and K-Plus style gateways need a pay amount of at least 20. For example, 15 with
     * "kbank" fails. Every other method always passes.
     */
    private boolean validateAmount(String paymenMethod) {
        if ("2c2p".equals(paymenMethod) || "promptpay".equals(paymenMethod) ||  "kbank".equals(paymenMethod)) {
            return task.getPayAmount() >= 20;
        }

        return true;
    }

    /**
     * Returns true when the current time lies inside the inclusive window from startDate to
     * endDate.
     */
    private boolean invalidServiceTime(Date startDate, Date endDate) {
        Date currentDate = Calendar.getInstance().getTime();
        if(isWithinRange(currentDate, startDate, endDate)) {
            return true;
        }
        return false;
    }

    /**
     * Today's date at the given hour and minute. Seconds and milliseconds are kept from the
     * current time.
     */
    private Date dateFromHour(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    private Date addedMinDate(Date date, int addedMins) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.add(Calendar.MINUTE, addedMins);
        return now.getTime();
    }

    /**
     * Both ends are inclusive, so a time equal to either bound counts as inside.
     */
    private boolean isWithinRange(Date testDate, Date startDate, Date endDate) {
        return !(testDate.before(startDate) || testDate.after(endDate));
    }

    /**
     * Runs the checks for a grid choice in order: a gateway already set on the task, the minimum
     * amount, then the service window or the balance. The first check that fails shows a dialog
     * and returns without storing the choice.
     */
    private void didSelectPaymentMethods(PaymentMethodItem paymentMethod) {

        // The task already has a payment gateway, so the method cannot be changed here
        if (task.getPaymentGateway() != null && !StringUtils.isEmpty(task.getPaymentGateway())) {
            showCouldNotChangePaymentMethod();
            return;
        }

        // Picking a grid method drops any saved-card token and unchecks every card row. A saved
        // card and a grid method are never selected together. The unchecks fire listeners with
        // isChecked == false, which change nothing.
        this.omiseToken = null;
        for (RadioButton radio : radioButtons) {
            radio.setChecked(false);
        }

        // The item's gateway key is the value stored and sent to the server.
        String paymentType = paymentMethod.getPaymentGateWay();

        if (!validateAmount(paymentType)) {

            new MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.payment_min_amount_warning)
                    .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
            return;
        }

        if ("promptpay".equals(paymentType) || "kbank".equals(paymentType)) {
            // The first window runs from 23:20 today for 40 minutes, ending at 00:00. The second
            // runs from 00:00 today for 60 minutes, ending at 01:00. For example, 23:45 falls in
            // the first window and 00:30 in the second.
            Date dateStart = dateFromHour(23, 20);
            Date dateEnd = addedMinDate(dateStart, 40);
            Date dateStart2 = dateFromHour(0, 0);
            Date dateEnd2 = addedMinDate(dateStart2, 60);

            // KPlus and PromptPay are unavailable from 23:20 until 01:00
            boolean invalidServiceTime1 = invalidServiceTime(dateStart, dateEnd);
            boolean invalidServiceTime2 = invalidServiceTime(dateStart2, dateEnd2);

            if (invalidServiceTime1 || invalidServiceTime2) {


                String dateStartFormat = DateFormatUtils.formatEreceiveTime(dateStart);
                // The message spans the start of the first window to the end of the second, so it
                // reads as one outage.
                String dateEndFormat = DateFormatUtils.formatEreceiveTime(dateEnd2);
                String message = getString(R.string.payment_service_not_available_time, dateStartFormat, dateEndFormat);

                new MaterialAlertDialogBuilder(this)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
                return;
            }
        } else if ("credit".equals(paymentType)) {
            // Credit and wallet credit both use the same not-enough dialog when the balance does
            // not cover the amount that applies.
            if (!validateCredit()) {
                getNotEnoughtDialog().show();
                return;
            }
        }
        else if ("walletCredit".equals(paymentType)) {
            if (!validateTopUpCredit()) {
                getNotEnoughtDialog().show();
                return;
            }
        }

        // Every branch stores the key. They differ only in the tracking label, and keys without a
        // branch, such as "walletCredit", are stored untracked.
        if (paymentType.equals("credit")) {
            getTracker().trackEvent("ui_action", "click", "credit_payment_button");
            this.paymentMethod = paymentType;
        } else if (paymentType.equals("line")) {
            getTracker().trackEvent("ui_action", "click", "line_payment_button");
            this.paymentMethod = paymentType;
        } else if (paymentType.equals("shopeepay")) {
            getTracker().trackEvent("ui_action", "click", "air_pay_payment_button");
            this.paymentMethod = paymentType;
        } else if (paymentType.equals("trueMoney")) {
            getTracker().trackEvent("ui_action", "click", "true_money_payment_button");
            this.paymentMethod = paymentType;
        } else if (paymentType.equals("kbank")) {
            getTracker().trackEvent("ui_action", "click", "kplus_payment_button");
            this.paymentMethod = paymentType;
        } else if (paymentType.equals("promptpay")) {
            getTracker().trackEvent("ui_action", "click", "promptpay_payment_button");

            this.paymentMethod = paymentType;
        } else if (paymentType.equals("2c2p")) {
            getTracker().trackEvent("ui_action", "click", "omise_payment_button");

            this.paymentMethod = paymentType;
        } else {
            this.paymentMethod = paymentType;

        }

        // The adapter is told the chosen key, then the form re-renders for the new method.
        adapter.setPaymentGateWay(paymentType);
        updateForm();
    }

    @Override
    protected void onDestroy() {
        // All five stored calls are handed to CallUtils.cancel before teardown, so none is left in
        // progress once the activity is destroyed.
        CallUtils.cancel(payTask, confirmTask, creditCardsTask, getPromotionTask, selectPromotionTask);
        super.onDestroy();
    }
}
