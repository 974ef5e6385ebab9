/*
 * Walks a new user from VerifyUserActivity through VerifyOtpActivity to the dashboard. The local
 * number 0812345678 is submitted, and the intent that VerifyUserActivity starts for a result is
 * captured. That same intent then builds the OTP screen, where the account's current OTP is typed.
 * Once that screen returns RESULT_OK, the account must be verified under the +66 form of the
 * number. Feeding that result back to VerifyUserActivity must then open the dashboard, with
 * DoubleA's user verified and holding the local number.
 */
package com.dravonex.fastprint.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Account;

/** J4: verify the phone number with the OTP typed on the number pad. */
public class VerifyPhoneTest extends GuestScreens {

    @Test
    public void phoneVerifiedWithOtpOpensDashboard() throws Exception {
        String email = "verify" + System.nanoTime() + "@example.com";
        User user = signUpNewUser(email);
        // Both SMS permissions are granted before setup, so the screen finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        VerifyUserActivity verify = Robolectric.buildActivity(VerifyUserActivity.class,
                VerifyUserActivity.create(RuntimeEnvironment.getApplication(), user)).setup().get();
        ((TextView) verify.findViewById(R.id.phoneNumberView)).setText("0812345678");
        verify.findViewById(R.id.submitView).performClick();

        await(() -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        Intent otpIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(VerifyOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        // The leading 0 is dropped and the country code prefixed: 0812345678 becomes +66812345678.
        assertEquals("+66812345678", otpIntent.getStringExtra("EXTRA_PHONE_NUMBER_WITH_CT_CODE"));

        VerifyOtpActivity otp = Robolectric.buildActivity(VerifyOtpActivity.class, otpIntent).setup().get();
        typeOnPad(otp, backend().account(email).otp);
        await(otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        Account account = backend().account(email);
        assertTrue(account.verified);
        assertEquals("+66812345678", account.phoneNumber);

        // The result is handed back by hand, since the OTP screen was built separately rather than
        // launched by VerifyUserActivity.
        shadowOf(verify).receiveResult(otpIntent, Activity.RESULT_OK, null);
        assertEquals(DASHBOARD,
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DoubleA.getInstance().getUser().isVerified());
        assertEquals("0812345678", DoubleA.getInstance().getUser().getPhoneNumber());
    }
}
