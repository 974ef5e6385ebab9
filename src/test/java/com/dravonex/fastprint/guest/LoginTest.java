/*
 * Drives the login screen with Robolectric, using the demo credentials of BackendStandIn. A good
 * login reaches the dashboard and stores the session in DoubleA. A missing field or a wrong
 * password keeps the screen open, forgot-password reports the mail it sent, and a finished sign-up
 * leads to verification. The last test watches OkHttp's log during a sign-in to check that neither
 * session token is written there.
 */
package com.dravonex.fastprint.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.dravonex.fastprint.models.data.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import backend.BackendStandIn;

/** J2: log in with email and password; sign-up from the login screen. */
public class LoginTest extends GuestScreens {

    private LoginActivity open() {
        // setup() takes the activity through create, start and resume, so its views can be used at
        // once.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets the field's text directly, leaving it as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void verifiedUserLogsInAndReachesDashboard() throws Exception {
        LoginActivity login = open();
        type(login, R.id.emailView, BackendStandIn.DEMO_EMAIL);
        type(login, R.id.passwordView, BackendStandIn.DEMO_PASSWORD);
        login.findViewById(R.id.loginView).performClick();

        // The dashboard starts only after the login answer arrives, so the test waits for the next
        // started activity.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(DASHBOARD, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A token and the user's email in DoubleA show the session was stored along with moving to
        // the dashboard.
        assertNotNull(DoubleA.getInstance().getToken());
        assertEquals(BackendStandIn.DEMO_EMAIL, DoubleA.getInstance().getUser().getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedOrIncompleteLoginStaysOnLogin() throws Exception {
        LoginActivity login = open();
        type(login, R.id.passwordView, BackendStandIn.DEMO_PASSWORD);
        login.findViewById(R.id.loginView).performClick();
        // With the email empty, the check fails at once without waiting on any answer, so no await
        // is needed.
        assertEquals(login.getString(R.string.login_fill_out_email_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.emailView, BackendStandIn.DEMO_EMAIL);
        type(login, R.id.passwordView, "wrong-password");
        login.findViewById(R.id.loginView).performClick();
        // The refusal only appears once the login answer arrives, so the test waits for its toast.
        await(() -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
        // No token is kept after the refusal, and the screen neither moves on nor closes.
        assertNull(DoubleA.getInstance().getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // Forgot password uses the email still in the field, and the dialog message repeats it.
        login.findViewById(R.id.forgotPasswordView).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_forgot_password_sent, BackendStandIn.DEMO_EMAIL),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void signUpFromLoginLeadsNewUserToPhoneVerification() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.signUpView).performClick();
        Intent signUp = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());

        // What SignUpActivity leaves behind before it answers RESULT_OK: the new session and user.
        User user = new User();
        user.setEmail(BackendStandIn.UNVERIFIED_EMAIL);
        DoubleA.getInstance().setUser(user);
        shadowOf(login).receiveResult(signUp, Activity.RESULT_OK, null);

        Intent next = shadowOf(login).getNextStartedActivity();
        // On OK, the login screen sends the user from DoubleA to verification as extra-user, then
        // closes.
        assertEquals(VerifyUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BackendStandIn.UNVERIFIED_EMAIL, ((User) next.getParcelableExtra("extra-user")).getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theSessionTokensOfASignInStayOutOfTheLog() throws Exception {
        List<String> logged = new ArrayList<>();
        // A handler on the logger named okhttp3.OkHttpClient, which OkHttp's default logging uses
        // on a plain JVM. Each message it receives is kept.
        Logger okHttp = Logger.getLogger("okhttp3.OkHttpClient");
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        okHttp.addHandler(handler);
        try {
            SignInResponse response = api().loginWithEmail(BackendStandIn.DEMO_EMAIL, BackendStandIn.DEMO_PASSWORD,
                    "android", "email").execute().body();
            String log = String.join("\n", logged);
            // Seeing the /guest/ path proves requests were logged at all, so the two absence
            // checks below are not passing on an empty log.
            assertTrue(log.contains("/guest/"));
            assertFalse(log.contains(response.getAccessToken()));
            assertFalse(log.contains(response.getRefreshToken()));
        } finally {
            // Loggers are shared across the JVM, so the handler is removed even when an assertion
            // fails, which keeps it out of later tests.
            okHttp.removeHandler(handler);
        }
    }
}
