/*
 * Drives the change-password screen through its three fields and checks the result in two places:
 * the in-memory account and a real login call. submit builds a new screen for each attempt, fills
 * the old, new and confirm fields and taps submit; logsIn asks the app's API whether an email and
 * password are accepted. One test covers the accepted change, the other checks that local
 * validation stops bad forms and that a wrong old password leaves the stored password as it was.
 */
package com.dravonex.fastprint.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;

/** J11: change the password with the old one, the new one and its confirmation. */
public class ChangePasswordTest extends AppTestCase {

    /**
     * A new activity per call means every attempt starts with empty fields; the click returns at
     * once and any server reply comes later, so callers await what they check.
     */
    private static ChangePasswordActivity submit(String oldPassword, String password, String confirm) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.oldPasswordView)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.passwordView)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordView)).setText(confirm);
        screen.findViewById(R.id.submitView).performClick();
        return screen;
    }

    /**
     * Only the HTTP success flag is returned, so a refused login gives false rather than an
     * exception.
     */
    private static boolean logsIn(String email, String password) throws Exception {
        ApiClient api = ServiceLocator.getInstance().getService(ApiClient.class);
        return api.loginWithEmail(email, password, "android", "email").execute().isSuccessful();
    }

    @Test
    public void passwordChangedOnStandInAndNewOneLogsIn() throws Exception {
        // System.nanoTime keeps the email unique, so sign-up never meets an account left by an
        // earlier run.
        String email = "password" + System.nanoTime() + "@example.com";
        // ProfileTest.signUp sets the password to "secret1", the old password submitted next.
        ProfileTest.signUp(email);

        ChangePasswordActivity screen = submit("secret1", "newSecret2", "newSecret2");
        // The screen finishing marks the accepted change; the toast is read only after that.
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        // Both logins are needed: the new one working alone would not show that "secret1" stopped
        // working.
        assertTrue(logsIn(email, "newSecret2"));
        assertFalse(logsIn(email, "secret1"));
    }

    @Test
    public void mismatchOrEmptyFieldIsNotSentAndWrongOldPasswordShowsServerError() throws Exception {
        Account account = ProfileTest.signUp("password" + System.nanoTime() + "@example.com");

        // Two bad forms, a mismatched confirmation ("newSecret2" against "newSecret3") and an
        // empty old password, must both give the same validation dialog.
        for (String[] form : new String[][]{{"secret1", "newSecret2", "newSecret3"}, {"", "newSecret2", "newSecret2"}}) {
            ChangePasswordActivity screen = submit(form[0], form[1], form[2]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.change_password_validate),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertFalse(screen.isFinishing());
        }
        // The stored password still being "secret1" shows neither bad form reached the server.
        assertEquals("secret1", account.password);

        ChangePasswordActivity screen = submit("wrongOld", "newSecret2", "newSecret2");
        // This error arrives as a toast from the server reply, not as the local validation dialog,
        // so the test waits for that exact text.
        await(() -> "The current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("secret1", account.password);
    }
}
