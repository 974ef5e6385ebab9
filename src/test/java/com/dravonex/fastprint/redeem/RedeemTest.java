/*
 * Robolectric tests of the redeem flow against the backend. A new account is given points directly
 * on its backend Account record, and the redeem screen checks the typed amount before it starts a
 * summary screen. Confirming on the summary converts the points to credit, which the tests check
 * on the summary's figures, the backend balances, the refreshed user in DoubleA and the result the
 * summary returns. A separate test checks that both redeem terms of a User survive parceling.
 */
package com.dravonex.fastprint.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import backend.Account;

/** J31: convert reward points into credit, 2 points a credit. */
public class RedeemTest extends AppTestCase {

    @Test
    public void redeemsFortyOfHundredPoints() throws Exception {
        // Worked case: 100 points with 40 redeemed gives 40 / 2 = 20 credits and leaves 100 − 40 =
        // 60 points, all shown on the summary before any request is sent.
        Account account = signInNewUserWithPoints(100);
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        assertEquals("Your points: 100", text(redeem, R.id.pointTextView));

        RedeemSummaryActivity summary = redeem(redeem, "40");
        assertEquals("40 points", text(summary, R.id.pointToRedeemTextView));
        assertEquals("20 credits", text(summary, R.id.earnCreditTextView));
        assertEquals("60 points", text(summary, R.id.remainingPointTextView));

        // Redeem now opens a confirmation dialog, and its positive button sends the request; the
        // success message arrives later as a new dialog, hence the await.
        summary.findViewById(R.id.redeemNowButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "You redeemed 40 points for 20 credits.".equals(message(ShadowDialog.getLatestDialog())));
        // The Account fields belong to the backend's own record, so they show that the change took
        // effect on the server.
        assertEquals(60f, account.point, 0f);
        assertEquals(20f, account.credit, 0f);
        // The app refreshes the signed-in user only after the backend answers, so this waits for
        // DoubleA to report 60.
        await(() -> DoubleA.getInstance().getUser().getPoint() == 60f);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the finish queued by the success dialog's button before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
        assertTrue(summary.isFinishing());
    }

    @Test
    public void pointsBelowTenOrAboveTheBalanceAreRefusedAndOddOnesRoundDown() throws Exception {
        Account account = signInNewUserWithPoints(100);
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();

        // 9 is below the minimum of 10 and 101 exceeds the balance of 100; each of them shows its
        // own error message.
        type(redeem, "9");
        assertEquals(redeem.getString(R.string.redeem_amount_point), message(ShadowDialog.getLatestDialog()));
        type(redeem, "101");
        assertEquals(redeem.getString(R.string.redeem_point_error), message(ShadowDialog.getLatestDialog()));
        // Neither refused amount started the summary.
        assertNull(shadowOf(redeem).getNextStartedActivity());

        // 41 is odd and rounds down to 40, so it maps to a whole 20 credits; the balance stays at
        // 100 because the summary has not sent anything yet.
        RedeemSummaryActivity summary = redeem(redeem, "41");
        assertEquals("40 points", text(summary, R.id.pointToRedeemTextView));
        assertEquals(100f, account.point, 0f);
    }

    /**
     * Sets the points on the backend record after sign-up, then reloads the user through getMe so
     * DoubleA holds the points the redeem screen shows.
     */
    private static Account signInNewUserWithPoints(int points) throws Exception {
        Account account = signUp("points-" + UUID.randomUUID() + "@example.com", "Points User", "password123");
        account.point = points;
        DoubleA.getInstance().setUser(api().getMe().execute().body());
        return account;
    }

    private static void type(RedeemActivity redeem, String points) {
        ((EditText) redeem.findViewById(R.id.pointEditText)).setText(points);
        redeem.findViewById(R.id.pointRedeemButton).performClick();
    }

    /** Types the points, taps redeem and opens the summary the screen starts. */
    private static RedeemSummaryActivity redeem(RedeemActivity redeem, String points) {
        type(redeem, points);
        // Takes the started intent and checks that it targets the summary before building that
        // screen.
        Intent intent = shadowOf(redeem).getNextStartedActivity();
        assertEquals(RedeemSummaryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RedeemSummaryActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog exists or it has no standard message view, so await can poll it
     * before the success dialog appears.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void theRedeemTermsInBothLanguagesTravelWithTheUser() {
        User user = new User();
        user.setRedeemTermEN("Two points make one credit.");
        user.setRedeemTermTH("สองแต้มแลกได้หนึ่งเครดิต");
        // Writes a User holding both terms, as happens when a User travels as an intent extra.
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Rewinds the parcel after writing; without this, createFromParcel would start reading
        // after the written data.
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        assertEquals("Two points make one credit.", copy.getRedeemTermEN());
        assertEquals("สองแต้มแลกได้หนึ่งเครดิต", copy.getRedeemTermTH());
    }
}
