/*
 * Robolectric tests of the wallet top-up flow against the backend. TopupActivity lists three
 * packages and the payment methods, and Next starts the summary, whose accept button opens the
 * gateway's page. The payer comes back through that page's returnUrl as a new intent to the
 * summary, which then shows the outcome. A static backend switch decides whether the gateway
 * reports payment and is reset after each test. Other tests cover the card method's delayed status
 * check stopping once the summary is destroyed, the coin method's page URL reaching the dashboard
 * through the Otto bus, and the checks on Next.
 */
package com.dravonex.fastprint.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.bitazza.BitazzaPaymentTypesActivity;
import com.dravonex.fastprint.framework.event.PaymentBitazzaURLEvent;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.BackendStandIn;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** J30: top up wallet credit: package and method, summary, pay at the gateway, back with the result. */
public class TopUpTest extends AppTestCase {

    /**
     * Compared as a class name string, because only the name of the started component is checked.
     */
    private static final String DASHBOARD = "com.dravonex.fastprint.dashboard.DashboardActivity";

    /**
     * Turns the switch off again so a test that set it does not make later payments succeed.
     */
    @After
    public void unpaid() {
        BackendStandIn.setGatewaysPaid(false);
    }

    @Test
    public void unpaidGatewayAnswerShowsFailedPayment() throws Exception {
        signInNewUser();
        ActivityController<TopUpSummaryActivity> summary = chooseAndOpenSummary("100 THB package", "LINE Pay");
        // The 100 THB package gives 100.00 credits, one credit per baht, both shown with two
        // decimals.
        assertEquals("100.00 THB", text(summary.get(), R.id.priceTextView));
        assertEquals("100.00 credits", text(summary.get(), R.id.creditReceivedTextView));

        payAndComeBack(summary);

        // With the gateway unpaid, the return leads to this message; dismissing it and idling lets
        // the summary start the dashboard, and the backend balance stays 0.
        assertEquals("Failed Payment", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DASHBOARD, shadowOf(summary.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0f, me().getWalletCredit(), 0f);
    }

    @Test
    public void paidTopUpAddsCreditAndIsListedInHistory() throws Exception {
        signInNewUser();
        BackendStandIn.setGatewaysPaid(true);
        ActivityController<TopUpSummaryActivity> summary = chooseAndOpenSummary("300 THB package", "LINE Pay");
        payAndComeBack(summary);

        // The 300 THB package gives 315 credits, 15 more than its price; the expected text is
        // built from the app's own string resource, so only the figure is tested.
        assertEquals(summary.get().getString(R.string.top_up_credits_success, 315f), dialogMessage());
        assertEquals(315f, me().getWalletCredit(), 0f);

        TopUpHistoryActivity history = Robolectric.buildActivity(TopUpHistoryActivity.class).setup().get();
        // A newly opened history is awaited until it holds exactly the one top-up just paid.
        await(() -> rows(history).size() == 1);
        View row = rows(history).get(0);
        assertEquals("300 THB package", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(history.getString(R.string.top_up_credit_label, 315f),
                ((TextView) row.findViewById(R.id.creditTextView)).getText().toString());
    }

    @Test
    public void closedSummaryStopsAskingWhetherTheCardPaid() throws Exception {
        signInNewUser();
        ActivityController<TopUpSummaryActivity> summary = chooseAndOpenSummary("100 THB package",
                RuntimeEnvironment.getApplication().getString(R.string.payment_omise_label));
        // Accept on the card method starts a card screen once its request answers, hence the
        // await; receiveResult then hands RESULT_OK back as if that screen had finished.
        summary.get().findViewById(R.id.acceptButton).performClick();
        await(() -> shadowOf(summary.get()).peekNextStartedActivity() != null);
        Intent card = shadowOf(summary.get()).getNextStartedActivity();
        shadowOf(summary.get()).receiveResult(card, Activity.RESULT_OK, null);
        // Lets the first status request finish while the gateway still answers unpaid.
        settle();

        // Unpaid: the next ask is 3 s away, and the user leaves before it.
        summary.pause().stop().destroy();
        // The gateway turns paid only after the summary is destroyed, so any check still running
        // after the 3 s delay would find it paid and add credit.
        BackendStandIn.setGatewaysPaid(true);
        // Advances main-looper time past the delay; settle then lets any request that started
        // finish before the balance is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        // A balance of 0 shows that no status check ran after the screen closed.
        assertEquals(0f, me().getWalletCredit(), 0f);
    }

    @Test
    public void bitazzaCoinChoiceReachesThePaymentPage() throws Exception {
        signInNewUser();
        TopupActivity topup = openTopup();
        // The coin method opens its own chooser screen instead of selecting at once, so that
        // screen is built by hand from the started intent.
        click(topup, R.id.paymentMethodRecyclerView, topup.getString(R.string.top_up_bitazza_label));
        Intent chooserIntent = shadowOf(topup).getNextStartedActivity();
        BitazzaPaymentTypesActivity coins = Robolectric.buildActivity(BitazzaPaymentTypesActivity.class, chooserIntent)
                .setup().get();
        String eth = coins.getString(R.string.bitazza_payment_type_ETH);
        click(coins, R.id.recyclerView, eth);
        assertTrue(coins.isFinishing());
        // Hands the chooser's result back to TopupActivity, after which the method row's label
        // includes the chosen coin.
        shadowOf(topup).receiveResult(chooserIntent, shadowOf(coins).getResultCode(), shadowOf(coins).getResultIntent());
        assertNotNull(row(topup, R.id.paymentMethodRecyclerView, topup.getString(R.string.top_up_bitazza_coin_label, eth)));

        click(topup, R.id.packageRecyclerView, "500 THB package");
        topup.findViewById(R.id.nextButton).performClick();
        TopUpSummaryActivity summary = Robolectric.buildActivity(TopUpSummaryActivity.class,
                shadowOf(topup).getNextStartedActivity()).setup().get();
        // The summary shows the method followed by the coin's name in brackets.
        assertEquals("Bitazza (Ethereum (ETH))", text(summary, R.id.paymentMethodTextView));
        summary.findViewById(R.id.acceptButton).performClick();
        // Accept with this method finishes the summary and starts the dashboard rather than
        // opening a page itself.
        await(summary::isFinishing);
        assertEquals(DASHBOARD, shadowOf(summary).getNextStartedActivity().getComponent().getClassName());

        // The recreated Dashboard registers on the bus a moment later, and still gets the page to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The anonymous object takes the place of the dashboard's subscriber and collects each URL
        // it receives.
        List<String> urls = new ArrayList<>();
        Object dashboard = new Object() {
            @Subscribe
            public void on(PaymentBitazzaURLEvent event) {
                urls.add(event.getUrl());
            }
        };
        Bus bus = ServiceLocator.getInstance().getService(Bus.class);
        // Registering and unregistering at once still yields a URL, so the event is handed over
        // during registration and not by a later post; the idle runs anything still queued before
        // the count.
        bus.register(dashboard);
        bus.unregister(dashboard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, urls.size());
        // Exactly one URL arrives, on the gateway's coin payment path, with the ETH coin in its
        // query.
        assertTrue(urls.get(0), urls.get(0).startsWith("https://payments.example.com/bitazza/") && urls.get(0).contains("coin=ETH"));
    }

    @Test
    public void nextNeedsAPackageAndAMethod() throws Exception {
        signInNewUser();
        TopupActivity topup = openTopup();
        // With nothing chosen, the package message comes first; with only a package chosen, the
        // method message follows, so the package check runs first and neither case starts a
        // screen.
        topup.findViewById(R.id.nextButton).performClick();
        assertEquals(topup.getString(R.string.top_up_select_package_validate), dialogMessage());

        click(topup, R.id.packageRecyclerView, "100 THB package");
        topup.findViewById(R.id.nextButton).performClick();
        assertEquals(topup.getString(R.string.top_up_select_payment_method_validate), dialogMessage());
        assertNull(shadowOf(topup).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- steps

    private static void signInNewUser() throws Exception {
        // A random address gives every test its own account, so no wallet is shared between tests.
        signUp("wallet-" + UUID.randomUUID() + "@example.com", "Wallet User", "password123");
    }

    private static TopupActivity openTopup() throws Exception {
        TopupActivity topup = Robolectric.buildActivity(TopupActivity.class).setup().get();
        // Waits for all three packages so that clicks find their rows.
        await(() -> rows(topup, R.id.packageRecyclerView).size() == 3);
        return topup;
    }

    /**
     * Returns the controller, not the activity, because callers must deliver a new intent or
     * destroy the screen.
     */
    private static ActivityController<TopUpSummaryActivity> chooseAndOpenSummary(String aPackage, String method)
            throws Exception {
        TopupActivity topup = openTopup();
        click(topup, R.id.packageRecyclerView, aPackage);
        click(topup, R.id.paymentMethodRecyclerView, method);
        topup.findViewById(R.id.nextButton).performClick();
        Intent intent = shadowOf(topup).getNextStartedActivity();
        assertEquals(TopUpSummaryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TopUpSummaryActivity.class, intent).setup();
    }

    /** Pay opens the gateway's page; the gateway then sends the payer back through the page's returnUrl. */
    private static void payAndComeBack(ActivityController<TopUpSummaryActivity> summary) throws Exception {
        // Accept opens the gateway page as ACTION_VIEW; its returnUrl parameter is then sent back
        // to the summary through newIntent, as a browser returning into the app would do, and the
        // await waits for the result dialog.
        summary.get().findViewById(R.id.acceptButton).performClick();
        await(() -> shadowOf(summary.get()).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(summary.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        String returnUrl = gateway.getData().getQueryParameter("returnUrl");
        summary.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl)));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits until no request of the app is running and their answers are handled. */
    private static void settle() throws Exception {
        // Idling first lets queued main-thread work start its requests, waiting for zero running
        // calls lets them finish, and idling again runs the callbacks they posted.
        Dispatcher dispatcher = ServiceLocator.getInstance().getService(OkHttpClient.class).dispatcher();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static com.dravonex.fastprint.models.data.user.User me() throws Exception {
        // Reads the balance straight from the backend, so the checks do not depend on the app
        // refreshing its user.
        return api().getMe().execute().body();
    }

    private static String dialogMessage() {
        // Unlike a null-safe helper, this fails with NullPointerException when no dialog or
        // message view exists.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int listId, String title) {
        row(activity, listId, title).performClick();
    }

    /**
     * Matches each row's nameTextView, for packages, payment methods and coins alike; a missing
     * title throws an AssertionError that names it.
     */
    private static View row(Activity activity, int listId, String title) {
        for (View row : rows(activity, listId)) {
            if (((TextView) row.findViewById(R.id.nameTextView)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The coin chooser's list uses the default recyclerView id.
     */
    private static List<View> rows(Activity activity) {
        return rows(activity, R.id.recyclerView);
    }

    private static List<View> rows(Activity activity, int listId) {
        return rows((RecyclerView) activity.findViewById(listId));
    }
}
