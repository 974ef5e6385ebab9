/*
 * Runs the payment screen for print tasks made by the inherited helpers and checks each way of
 * paying against the task state held by PrintTaskRoutes. Paying by credit marks the task PAID,
 * takes the credit and opens printing, while too little credit pays nothing. The card gateway and
 * the wallet's phone and OTP screens end with the task still PAYING and a message. A return link
 * from the payment app confirms with the backend, ending paid or on an error depending on
 * BackendStandIn.setGatewaysPaid.
 */
package com.dravonex.fastprint.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.ccpp.CCPPPaymentActivity;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.printer.PrintingActivity;
import com.dravonex.fastprint.trueMoney.TrueMoneyOTPPaymentActivity;
import com.dravonex.fastprint.trueMoney.TrueMoneyPaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendStandIn;
import backend.PrintTaskRoutes;

/** J27: pay for a print task with credit, through a gateway's screens, or back from a payment app. */
public class PaymentTest extends PrintJobScreens {

    /**
     * Builds the credit option's label as the screen shows it, with the balance to two decimals,
     * so 100 becomes "100.00" inside the template; String.format uses the default locale.
     */
    private static String creditLabel(Activity activity, float credit) {
        return activity.getString(R.string.payment_used_credit_label, String.format("%.2f", credit));
    }

    @Test
    public void payingByCreditTakesTheCreditAndOpensPrinting() throws Exception {
        Account account = signIn(100);
        Task task = task(3, "mono", "P002");
        PaymentActivity payment = openPayment(task);
        // The total comes from the backend, so it is read only after the progress view hides.
        await(() -> !payment.findViewById(R.id.progressView).isShown());
        assertEquals("3.00 THB", text(payment, R.id.amountTotalView));

        chooseMethod(payment, creditLabel(payment, 100));
        payNow(payment, false);
        await(payment::isFinishing);

        assertEquals(PrintTaskRoutes.PAID, PrintTaskRoutes.task(task.getId()).state);
        // The balance of 100 minus the 3.00 total leaves 97, compared within 0.001 because it is a
        // float.
        assertEquals(97f, account.credit, 0.001);
        Intent printing = shadowOf(payment).getNextStartedActivity();
        assertEquals(PrintingActivity.class.getName(), printing.getComponent().getClassName());
        assertEquals(task.getId(), printing.getStringExtra("extra-task-id"));
    }

    @Test
    public void notEnoughCreditShowsTheBalanceMessageAndPaysNothing() throws Exception {
        signIn(1);
        Task task = task(3, "mono", "P002");
        PaymentActivity payment = openPayment(task);

        // With 1 credit against a 3.00 total, choosing credit shows the warning instead of
        // selecting it, so pay now then asks for a method.
        chooseMethod(payment, creditLabel(payment, 1));
        assertEquals(payment.getString(R.string.payment_credit_warning), message(ShadowDialog.getLatestDialog()));
        payNow(payment, false);
        assertEquals(payment.getString(R.string.payment_select_payment_method_validate),
                message(ShadowDialog.getLatestDialog()));

        // Nothing was paid, so the task stays UNPAID and the screen stays open.
        assertEquals(PrintTaskRoutes.UNPAID, PrintTaskRoutes.task(task.getId()).state);
        assertFalse(payment.isFinishing());
    }

    @Test
    public void unpaidCardPaymentEndsInTheFailureMessage() throws Exception {
        signIn(0);
        Task task = task(4, "color", "P002");
        PaymentActivity payment = openPayment(task);

        chooseMethod(payment, payment.getString(R.string.payment_omise_label));
        payNow(payment, true);
        // The gateway is started for a result, so it is taken from the for-result queue.
        await(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gateway = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(CCPPPaymentActivity.class.getName(), gateway.intent.getComponent().getClassName());

        // The 2C2P page ends on the backend's return host, which closes the card screen with OK.
        CCPPPaymentActivity card = Robolectric.buildActivity(CCPPPaymentActivity.class, gateway.intent)
                .setup().get();
        WebView webView = card.findViewById(R.id.webView);
        // onPageFinished is called directly with baseUrl plus "payment/return" as the gateway's
        // last page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView,
                RuntimeEnvironment.getApplication().getString(R.string.baseUrl) + "payment/return");
        assertTrue(card.isFinishing());
        // receiveResult hands the card screen's result code and data back to the payment screen,
        // as a real return would.
        shadowOf(payment).receiveResult(gateway.intent, shadowOf(card).getResultCode(),
                shadowOf(card).getResultIntent());

        await(() -> "The payment was not completed".equals(ShadowToast.getTextOfLatestToast()));
        // The backend recorded no payment, so the task stays PAYING and the payment screen stays
        // open.
        assertEquals(PrintTaskRoutes.PAYING, PrintTaskRoutes.task(task.getId()).state);
        assertFalse(payment.isFinishing());
        assertEquals(CCPPPaymentActivity.class.getName(),
                shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ccppPageOpenedWithoutAnAddressStaysOpen() {
        // Without a payment address the page finished is a blank page, not the end page.
        CCPPPaymentActivity ccpp = Robolectric.buildActivity(CCPPPaymentActivity.class,
                CCPPPaymentActivity.Companion.create(RuntimeEnvironment.getApplication(), null)).setup().get();
        WebView web = ccpp.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertFalse(ccpp.isFinishing());
    }

    @Test
    public void trueMoneyPhoneAndOtpStepsEndInTheWalletsDecline() throws Exception {
        signIn(0);
        Task task = task(2, "mono", "P002");
        PaymentActivity payment = openPayment(task);

        chooseMethod(payment, payment.getString(R.string.payment_true_money_label));
        payNow(payment, true);
        await(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        Intent phoneStep = shadowOf(payment).getNextStartedActivityForResult().intent;
        assertEquals(TrueMoneyPaymentActivity.class.getName(), phoneStep.getComponent().getClassName());

        TrueMoneyPaymentActivity phone = Robolectric.buildActivity(TrueMoneyPaymentActivity.class, phoneStep)
                .setup().get();
        ((EditText) phone.findViewById(R.id.phoneNumberEditText)).setText("0812345678");
        phone.findViewById(R.id.submitTextView).performClick();
        await(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
        Intent otpStep = shadowOf(phone).getNextStartedActivityForResult().intent;

        TrueMoneyOTPPaymentActivity otp = Robolectric.buildActivity(TrueMoneyOTPPaymentActivity.class, otpStep)
                .setup().get();
        // The code is the backend's last issued OTP; its six digits are typed one per box, and a
        // shorter code would make substring throw.
        String code = PrintTaskRoutes.lastTrueMoneyOtp();
        int[] boxes = {R.id.otpEditText1, R.id.otpEditText2, R.id.otpEditText3, R.id.otpEditText4,
                R.id.otpEditText5, R.id.otpEditText6};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        ((CheckBox) otp.findViewById(R.id.readTermCheckbox)).setChecked(true);
        otp.findViewById(R.id.submitTextView).performClick();

        // The decline comes as a dialog, so the test waits for one to show; the OTP screen then
        // stays open and the task stays PAYING.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("TrueMoney Wallet declined the payment", message(ShadowDialog.getLatestDialog()));
        assertFalse(otp.isFinishing());
        assertEquals(PrintTaskRoutes.PAYING, PrintTaskRoutes.task(task.getId()).state);
    }

    @Test
    public void returnLinkConfirmsWithTheBackend() throws Exception {
        signIn(0);
        Task task = task(2, "mono", "P002");
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.create(RuntimeEnvironment.getApplication(), task)).setup();
        PaymentActivity payment = controller.get();
        chooseMethod(payment, payment.getString(R.string.payment_line_pay_label));
        payNow(payment, true);
        await(() -> shadowOf(payment).peekNextStartedActivity() != null);
        assertEquals("line://pay/payment/" + task.getId(), shadowOf(payment).getNextStartedActivity().getDataString());

        Intent back = new Intent(Intent.ACTION_VIEW,
                Uri.parse("doubleafastprint://tasks/" + task.getId() + "/confirm?transactionId=TX-1"));
        // The return link must resolve to PaymentActivity with singleTop launch mode, so a running
        // payment screen receives it through onNewIntent rather than as a new instance.
        ResolveInfo target = payment.getPackageManager().resolveActivity(back, 0);
        assertEquals(PaymentActivity.class.getName(), target.activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.activityInfo.launchMode);

        // LINE Pay did not take the money: the printing screen opens on its payment error.
        controller.newIntent(back);
        // An unpaid return starts PrintingActivity with extra-error set to true, instead of
        // finishing the payment screen.
        await(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent failed = shadowOf(payment).getNextStartedActivity();
        assertEquals(PrintingActivity.class.getName(), failed.getComponent().getClassName());
        assertTrue(failed.getBooleanExtra("extra-error", false));

        // setGatewaysPaid is global, so it is reset in finally to keep gateways unpaid for other
        // tests even if the wait fails.
        BackendStandIn.setGatewaysPaid(true);
        try {
            controller.newIntent(back);
            await(payment::isFinishing);
        } finally {
            BackendStandIn.setGatewaysPaid(false);
        }
        assertEquals(PrintTaskRoutes.PAID, PrintTaskRoutes.task(task.getId()).state);
        // The paid return finishes the payment screen and opens printing without the error flag.
        Intent printing = shadowOf(payment).getNextStartedActivity();
        assertEquals(PrintingActivity.class.getName(), printing.getComponent().getClassName());
        assertFalse(printing.getBooleanExtra("extra-error", false));
    }
}
