/*
 * Checks that a promotion code reaches the payment screen by each route: typed into the promotion
 * list, tapped in it, or scanned as a QR code. The code must halve the price of a 2-page colour
 * task on printer P002, both on screen and in the server's task record. Each test signs in with no
 * credit, creates the task through the API and opens PaymentActivity. The code list and the
 * scanner are built from the intents the payment screen starts, and their results are handed back
 * by hand. The last two tests cover the scanner's not-found dialog and a server refusal whose body
 * is empty.
 */
package com.dravonex.fastprint.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.promotion.PromotionCode;
import com.dravonex.fastprint.promotion.PromotionsActivity;
import com.dravonex.fastprint.promotion.ScanPromotionActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import backend.PrintTaskRoutes;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** J27: a promotion code typed or chosen from the list, or scanned from a QR code, lowers the price. */
public class PromotionCodeTest extends PrintJobScreens {

    /** Taps the payment screen's promotion code or QR button; returns the screen it opens. */
    private static Intent openCodes(PaymentActivity payment, int button) {
        // Only the started intent is returned; the caller builds the activity from it, since
        // Robolectric does not launch it.
        payment.findViewById(button).performClick();
        return shadowOf(payment).getNextStartedActivity();
    }

    private static void assertPrice(PaymentActivity payment, Task task, String code) throws Exception {
        // The chosen code is applied asynchronously; once its name shows, the amounts are read:
        // 10.00 THB full price minus a 5.00 THB discount leaves 5.00 THB to pay.
        await(() -> code.equals(text(payment, R.id.promotionCodeTextView)));
        assertEquals("5.00 THB", text(payment, R.id.discountTextView));
        assertEquals("10.00 THB", text(payment, R.id.fullPriceTextView));
        assertEquals("5.00 THB", text(payment, R.id.amountTotalView));
        // The server record must hold the same discount, so the code was applied on the backend
        // and not only drawn on screen.
        assertEquals(5f, PrintTaskRoutes.task(task.getId()).discountAmount, 0.001);
    }

    /** A camera frame showing a QR code of this text, decoded by the scanner view's own decoder. */
    private static void scan(ScanPromotionActivity scanner, String text) throws Exception {
        // A real 240 by 240 QR image of the text is encoded, then copied into ARGB pixels that
        // zxing's RGBLuminanceSource can read.
        Bitmap frame = new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        frame.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BarcodeView barcodeView =
                ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScannerView)).getBarcodeView();
        // The scanner view's own decoder factory is used, so the code must be readable with the
        // decoding setup the screen uses; the empty hints map adds nothing to that setup.
        Result decoded = barcodeView.getDecoderFactory().createDecoder(new HashMap<>())
                .decode(new RGBLuminanceSource(240, 240, pixels));
        // The camera cannot run here, so the decoded result is posted to the view's private result
        // handler as a decode-succeeded message, the form in which the view receives a successful
        // decode.
        Handler resultHandler = ReflectionHelpers.getField(barcodeView, "resultHandler");
        Message.obtain(resultHandler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(decoded, null)).sendToTarget();
    }

    @Test
    public void typedOrListedCodeIsChosenAndLowersThePrice() throws Exception {
        signIn(0);
        Task task = task(2, "color", "P002");
        PaymentActivity payment = openPayment(task);
        Intent pick = openCodes(payment, R.id.promotionCodeView);
        PromotionsActivity codes = Robolectric.buildActivity(PromotionsActivity.class, pick).setup().get();
        RecyclerView list = codes.findViewById(R.id.recyclerView);
        // Before anything is typed, the list holds one code, which loads asynchronously.
        await(() -> rows(list).size() == 1);

        ((EditText) codes.findViewById(R.id.promotionCodeEditText)).setText("print20");
        codes.findViewById(R.id.confirmTextView).performClick();
        await(() -> rows(list).size() == 2);
        // PRINT20 needs 30 THB: dimmed, and a tap does not choose it.
        View print20 = row(list, R.id.promotionTitleTextView, "20 THB off from 30 THB");
        assertEquals(View.VISIBLE, print20.findViewById(R.id.filmView).getVisibility());
        print20.performClick();
        // The 5 THB off code is already in the list, and tapping its row chooses it.
        View save5 = row(list, R.id.promotionTitleTextView, "5 THB off");
        save5.performClick();
        // Rows are looked up again after the taps, so the checks read the rows as now shown: only
        // the chosen one has its check mark visible.
        assertEquals(View.VISIBLE, row(list, R.id.promotionTitleTextView, "5 THB off")
                .findViewById(R.id.checkMarkImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(list, R.id.promotionTitleTextView, "20 THB off from 30 THB")
                .findViewById(R.id.checkMarkImageView).getVisibility());

        codes.findViewById(R.id.doneTextView).performClick();
        // The list's own result code and intent are handed to the payment screen.
        shadowOf(payment).receiveResult(pick, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertPrice(payment, task, "SAVE5");
    }

    @Test
    public void scannedQrCodeLowersThePrice() throws Exception {
        signIn(0);
        Task task = task(2, "color", "P002");
        PaymentActivity payment = openPayment(task);
        Intent scan = openCodes(payment, R.id.qrCodeImageView);
        ScanPromotionActivity scanner = Robolectric.buildActivity(ScanPromotionActivity.class, scan).setup().get();

        // After a recognised code, the scanner closes itself with RESULT_OK and puts the code in
        // its result.
        scan(scanner, "SAVE5");
        await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(payment).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertPrice(payment, task, "SAVE5");
    }

    @Test
    public void scannerClosedNotFoundDialogWithBackScansAgain() throws Exception {
        signIn(0);
        PaymentActivity payment = openPayment(task(2, "color", "P002"));
        ScanPromotionActivity scanner = Robolectric.buildActivity(ScanPromotionActivity.class,
                openCodes(payment, R.id.qrCodeImageView)).setup().get();
        // An unknown code keeps the scanner open and shows the not-found dialog, whose text is
        // read from android.R.id.message.
        scan(scanner, "NOSUCHCODE");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(scanner.getString(R.string.promotion_not_found), message(ShadowDialog.getLatestDialog()));
        // cancel() dismisses the dialog as the back key does; the next scan must then still be
        // handled and close the scanner.
        ShadowDialog.getLatestDialog().cancel();

        scan(scanner, "SAVE5");
        await(scanner::isFinishing);
    }

    @Test
    public void chosenCodeRefusedWithoutAMessageShowsTheAnswersStatus() throws Exception {
        // The server refuses each code choice with an empty body, and offers no default code whose
        // choice the user's would cancel.
        Retrofit retrofit = ServiceLocator.getInstance().getService(Retrofit.class);
        // Requests to paths ending in /promo get a 400 with an empty body, paths ending in
        // /promos/percentage get a 404, and all others go on to the backend unchanged;
        // newBuilder() keeps the located client's settings and only adds this interceptor.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain ->
                chain.request().url().encodedPath().endsWith("/promo") ? answer(chain.request(), 400, "Bad Request", "")
                        : chain.request().url().encodedPath().endsWith("/promos/percentage")
                        ? answer(chain.request(), 404, "Not Found", "") : chain.proceed(chain.request())).build();
        // Swapped in before signing in and opening the screen, so the calls made later through the
        // located ApiClient pass through the interceptor.
        replaceService(ApiClient.class, retrofit.newBuilder().client(client).build().create(ApiClient.class));
        signIn(0);
        PaymentActivity payment = openPayment(task(2, "color", "P002"));

        // The real SAVE5 record is fetched through the API, so the refused choice is for a code
        // that exists.
        PromotionCode save5 = api().getAllPromotionCode("SAVE5").execute().body().getPage().get(0);
        // The code is handed in as the scanner's result, without running the scanner.
        shadowOf(payment).receiveResult(openCodes(payment, R.id.qrCodeImageView), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_PROMOTION_CODE", save5));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // With no message in the body, the dialog shows the response's status text.
        assertEquals("Bad Request", message(ShadowDialog.getLatestDialog()));
    }
}
