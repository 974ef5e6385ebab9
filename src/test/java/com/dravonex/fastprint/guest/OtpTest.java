/*
 * Drives the OTP screen of a newly signed-up user through a wrong code and then the resend flow,
 * checking both against the account that backend() exposes. An OTP is first requested through the
 * ApiClient from ServiceLocator so the account holds a real code. A different five-digit code is
 * typed on the pad, which must raise an error dialog while the screen stays open and the account
 * stays unverified. The main looper is then advanced past 60 seconds to reveal the resend link,
 * and tapping it must deliver a new code and bring back the countdown.
 */
package com.dravonex.fastprint.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Account;

/** J4 error paths on the OTP screen: a wrong code, and the resend that opens after 60 s. */
public class OtpTest extends GuestScreens {

    @Test
    public void wrongOtpShowsErrorAndResendOpensAfterSixtySeconds() throws Exception {
        String email = "otp" + System.nanoTime() + "@example.com";
        signUpNewUser(email);
        ApiClient api = ServiceLocator.getInstance().getService(ApiClient.class);
        api.requestOtp("+66898765432").execute();
        Account account = backend().account(email);
        // Picking whichever of two codes differs from the real one makes the typed code wrong in
        // every case; a real 11111 gives 22222.
        String wrong = account.otp.equals("11111") ? "22222" : "11111";

        VerifyOtpActivity otp = Robolectric.buildActivity(VerifyOtpActivity.class, VerifyOtpActivity.create(
                RuntimeEnvironment.getApplication(), "0898765432", "+66898765432", null)).setup().get();
        typeOnPad(otp, wrong);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The OTP is incorrect", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(otp.isFinishing());
        assertFalse(account.verified);

        View resend = otp.findViewById(R.id.resendTextView);
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Clearing the stored code lets the await below tell a freshly sent code apart from the
        // old one.
        account.otp = null;
        resend.performClick();
        await(() -> account.otp != null);
        await(() -> otp.findViewById(R.id.resendCountdownTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, resend.getVisibility());
    }
}
