package com.dravonex.fastprint.payment;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.ConvertsUploadResponse;
import com.dravonex.fastprint.models.data.printer.Task;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.Account;
import backend.PrintTaskRoutes;

/** Helpers of the print job tests: a signed-in user with some credit, an uploaded document, a task. */
abstract class PrintJobScreens extends AppTestCase {

    /** A fresh account holding this much credit, signed in the way LoginActivity does. */
    static Account signIn(float credit) throws Exception {
        Account account = signUp("print-" + UUID.randomUUID() + "@example.com", "Print User", "password123");
        account.credit = credit;
        DoubleA.getInstance().setUser(api().getMe().execute().body());
        return account;
    }

    /** A task for all pages of a freshly uploaded document, created as the print settings do. */
    static Task task(int pages, String contentType, String printerId) throws Exception {
        ConvertsUploadResponse file = upload("report.pdf", PrintTaskRoutes.pdf(pages));
        return api().createTask(1, new ArrayList<>(), contentType, file.getFilename(), "report.pdf", pages,
                printerId, 80, false, "1", null, false).execute().body();
    }

    /** The row of a list whose text view with this id shows this text. */
    static View row(RecyclerView list, int textViewId, String text) {
        List<String> seen = new ArrayList<>();
        for (View row : rows(list)) {
            String shown = ((TextView) row.findViewById(textViewId)).getText().toString();
            if (shown.equals(text)) {
                return row;
            }
            seen.add(shown);
        }
        throw new AssertionError("no row " + text + " in " + seen);
    }

    /** The payment screen for this task, as the preview opens it. */
    static PaymentActivity openPayment(Task task) {
        return Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.create(RuntimeEnvironment.getApplication(), task)).setup().get();
    }

    /** Taps the payment method whose tile shows this label. */
    static void chooseMethod(PaymentActivity payment, String label) {
        row(payment.findViewById(R.id.recyclerView), R.id.textView, label).performClick();
    }

    /** Pay now; a gateway first asks to confirm, which the user accepts. */
    static void payNow(PaymentActivity payment, boolean confirm) {
        payment.findViewById(R.id.payNowView).performClick();
        if (confirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
        }
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
