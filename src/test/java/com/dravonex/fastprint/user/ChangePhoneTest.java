/*
 * Walks the change-phone flow: a number typed on UpdatePhoneNumberActivity, a confirmation dialog,
 * then the OTP screen it starts for a result, where the code is tapped on the on-screen number
 * pad. open grants the SMS permissions, starts the screen with the current number and submits the
 * typed one; confirm accepts the dialog and waits for the OTP screen's intent; typeOnPad taps one
 * key per digit. Outcomes are checked on the in-memory account: the OTP and target number it
 * records, and the number it keeps.
 */
package com.dravonex.fastprint.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.Account;

/** J12: change the registered phone number: new number, confirm, OTP on the number pad. */
public class ChangePhoneTest extends AppTestCase {

    /**
     * Permissions are granted before the activity is built, so the screen does not stop at a
     * permission request; "+66811112222" is the current number passed in, matching what the tests
     * set on the account.
     */
    private static UpdatePhoneNumberActivity open(String typed) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        UpdatePhoneNumberActivity screen = Robolectric.buildActivity(UpdatePhoneNumberActivity.class,
                UpdatePhoneNumberActivity.Companion.create(RuntimeEnvironment.getApplication(), "+66811112222")).setup().get();
        ((EditText) screen.findViewById(R.id.phoneNumberView)).setText(typed);
        // Submitting shows either a validation dialog or the confirmation dialog; callers read
        // whichever with ShadowDialog.getLatestDialog.
        screen.findViewById(R.id.submitView).performClick();
        return screen;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each key is found by a content description equal to the digit and the first match is
     * clicked; a digit with no key makes keys.get(0) throw IndexOutOfBoundsException.
     */
    private static void typeOnPad(Activity activity, String digits) {
        View pad = activity.findViewById(R.id.numberPadView);
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            pad.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            keys.get(0).performClick();
        }
    }

    /** Types the number, confirms it and returns the OTP screen that opens. */
    private static ShadowActivity.IntentForResult confirm(UpdatePhoneNumberActivity screen) throws Exception {
        // The latest dialog must be the confirmation, whose message repeats the typed local
        // number.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).contains("0898765432"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OTP screen is started only after a network reply, so the test peeks until it
        // appears, then takes it off the queue with get.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void newNumberConfirmedWithOtpIsSavedOnStandIn() throws Exception {
        Account account = ProfileTest.signUp("phone" + System.nanoTime() + "@example.com");
        // Set directly on the account so the screen's shown current number can be checked against
        // it.
        account.phoneNumber = "+66811112222";

        UpdatePhoneNumberActivity screen = open("0898765432");
        assertEquals("+66811112222", ProfileTest.text(screen, R.id.currentPhoneNumberTextView));
        ShadowActivity.IntentForResult otp = confirm(screen);
        assertEquals(VerifyUpdatePhoneNumberOTPActivity.class.getName(), otp.intent.getComponent().getClassName());
        // The typed "0898765432" is stored as "+66898765432": the leading 0 gives way to +66
        // before the OTP is sent.
        assertEquals("+66898765432", account.otpPhoneNumber);

        VerifyUpdatePhoneNumberOTPActivity verify = Robolectric.buildActivity(VerifyUpdatePhoneNumberOTPActivity.class, otp.intent).setup().get();
        // account.otp is the code issued for this number, so typing it is the correct-code path.
        typeOnPad(verify, account.otp);
        await(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("+66898765432", account.phoneNumber);

        // The OTP screen's result is handed back by hand; on RESULT_OK the first screen finishes
        // with RESULT_OK as well.
        shadowOf(screen).receiveResult(otp.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void badNumbersAreRefusedAndWrongOtpKeepsOldNumber() throws Exception {
        Account account = ProfileTest.signUp("phone" + System.nanoTime() + "@example.com");
        account.phoneNumber = "+66811112222";

        // "08987" is too short and gets the fill-out message; "8898765432" has ten digits but no
        // leading 0 and is refused with a format message instead.
        UpdatePhoneNumberActivity tooShort = open("08987");
        assertEquals(tooShort.getString(R.string.fill_out_phone_number), message(ShadowDialog.getLatestDialog()));
        open("8898765432");
        assertEquals("Wrong phone number format", message(ShadowDialog.getLatestDialog()));
        // No OTP on the account shows neither bad number reached the OTP request.
        assertNull(account.otp);

        ShadowActivity.IntentForResult otp = confirm(open("0898765432"));
        assertEquals(VerifyUpdatePhoneNumberOTPActivity.class.getName(), otp.intent.getComponent().getClassName());
        VerifyUpdatePhoneNumberOTPActivity verify = Robolectric.buildActivity(VerifyUpdatePhoneNumberOTPActivity.class, otp.intent).setup().get();
        // Picks a code sure to differ from the issued one: "22222" if the OTP is "11111",
        // otherwise "11111".
        typeOnPad(verify, account.otp.equals("11111") ? "22222" : "11111");
        await(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()).equals("The OTP is incorrect"));
        // After the wrong code the account still holds the old number.
        assertEquals("+66811112222", account.phoneNumber);
    }
}
