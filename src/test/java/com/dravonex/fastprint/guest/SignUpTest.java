/*
 * Fills the sign-up form on SignUpActivity and checks both outcomes against the accounts behind
 * backend() and the session held by DoubleA. open builds the activity from an empty SignUpForm,
 * and fill types the four text fields; the birth date goes in separately through its date picker.
 * The success test expects the activity to finish with RESULT_OK, the account to carry the name
 * and ISO birth date, and DoubleA to hold a token and the user. The refusal test expects a toast
 * and no account for mismatched passwords, then a toast and no token for the already registered
 * demo email.
 */
package com.dravonex.fastprint.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;


import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.user.form.SignUpForm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendStandIn;

/** J3: sign up with name, email, password twice and birth date. */
public class SignUpTest extends GuestScreens {

    private SignUpActivity open() {
        return Robolectric.buildActivity(SignUpActivity.class,
                SignUpActivity.create(RuntimeEnvironment.getApplication(), new SignUpForm())).setup().get();
    }

    private static void fill(Activity activity, String email, String password, String passwordAgain) {
        ((EditText) activity.findViewById(R.id.nameView)).setText("Somchai");
        ((EditText) activity.findViewById(R.id.emailView)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordView)).setText(password);
        ((EditText) activity.findViewById(R.id.passwordAgainView)).setText(passwordAgain);
    }

    @Test
    public void signUpCreatesUserLogsInAndAnswersOk() throws Exception {
        String email = "signup" + System.nanoTime() + "@example.com";
        SignUpActivity signUp = open();
        fill(signUp, email, "secret1", "secret1");
        signUp.findViewById(R.id.birthView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May; that matches the shown "20 May
        // 1995" and the stored "1995-05-20".
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted date-set callback before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20 May 1995", ((EditText) signUp.findViewById(R.id.birthView)).getText().toString());
        signUp.findViewById(R.id.submitView).performClick();

        await(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        Account account = backend().account(email);
        assertEquals("Somchai", account.displayName);
        assertEquals("1995-05-20", account.birthDate);
        assertNotNull(DoubleA.getInstance().getToken());
        assertEquals(email, DoubleA.getInstance().getUser().getEmail());
    }

    @Test
    public void mismatchedPasswordsOrTakenEmailAreRefused() throws Exception {
        String email = "mismatch" + System.nanoTime() + "@example.com";
        SignUpActivity signUp = open();
        fill(signUp, email, "secret1", "secret2");
        signUp.findViewById(R.id.submitView).performClick();
        // The toast is checked without awaiting, so the mismatch is refused on the click itself,
        // and no account was created for the address.
        assertEquals("Passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertNull(backend().account(email));

        // The same screen is filled again, now with an address that already exists; that refusal
        // comes from the server, so its toast needs await.
        fill(signUp, BackendStandIn.DEMO_EMAIL, "secret1", "secret1");
        signUp.findViewById(R.id.submitView).performClick();
        await(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DoubleA.getInstance().getToken());
        assertFalse(signUp.isFinishing());
    }
}
