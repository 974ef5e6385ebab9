package com.dravonex.fastprint.printer;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.ConvertsUploadResponse;
import com.dravonex.fastprint.models.GetRecaptchaTokenForm;
import com.dravonex.fastprint.models.PrintForm;
import com.dravonex.fastprint.models.data.printer.Task;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.PrintTaskRoutes;

/** Helpers of the tests at the printer: a signed-in user with a paid (or printed) job, and the screens opened. */
abstract class PrintingScreens extends AppTestCase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A fresh account with credit to pay with, signed in the way LoginActivity does. */
    static void signIn() throws Exception {
        signUp("printing-" + UUID.randomUUID() + "@example.com", "Printing User", "password123").credit = 500;
        DoubleA.getInstance().setUser(api().getMe().execute().body());
    }

    /** A mono job of a freshly uploaded document of this many pages at this printer, paid with credit. */
    static Task paidTask(int pages, int copies, String printerId) throws Exception {
        ConvertsUploadResponse file = upload("notes.pdf", PrintTaskRoutes.pdf(pages));
        Task task = api().createTask(copies, new ArrayList<>(), "mono", file.getFilename(), "notes.pdf", pages,
                printerId, 80, false, "1", null, false).execute().body();
        return api().payTaskWithPaymentMethod(task.getId(), "credit", task.getAmount(), null, null).execute().body();
    }

    /** Sends a job to its printer as the app does (print token, then print), without a screen. */
    static void sendToPrinter(Task task) throws Exception {
        String token = api().postGetRecaptchaToken(new GetRecaptchaTokenForm("recaptcha-token", "android"))
                .execute().body().getToken();
        api().printTask(task.getId(), new PrintForm(token, "android")).execute();
    }

    /** A one-page job that the stand-in printer has printed. */
    static Task printedTask(String printerId) throws Exception {
        Task task = paidTask(1, 1, printerId);
        sendToPrinter(task);
        long end = System.currentTimeMillis() + 10_000;
        while (!"printed".equals(state(task))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not printed: " + state(task));
            }
            Thread.sleep(50);
        }
        return api().getTask(task.getId()).execute().body();
    }

    /** The task's state as the stand-in keeps it. */
    static String state(Task task) {
        return PrintTaskRoutes.task(task.getId()).state;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens, so their status listeners stop. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** The child of the status flipper shown: 0 other, 1 paid, 2 queue, 3 printing, 4 printed. */
    static int shown(Activity printing) {
        return ((ViewFlipper) printing.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
