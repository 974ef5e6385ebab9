/*
 * Reads the email and password fields, sends a login or a password-reset request through the API
 * client, and on a successful login stores the session and user in DoubleA before routing onward.
 * Each request is kept in its own field, so a new click cancels the earlier call of the same kind
 * and onDestroy cancels whatever is still pending. Sign-up runs as a child activity started for a
 * result. A RESULT_OK return routes with the user that DoubleA now holds.
 */
package com.dravonex.fastprint.guest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.models.data.Status;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.dravonex.fastprint.models.data.user.User;
import com.dravonex.fastprint.models.data.user.form.SignUpForm;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

/**
 * Email sign-in. A signed-in user goes on the same way as from the splash screen: the dashboard
 * when verified, else the phone verification. Sign-up and forgotten passwords start here too.
 */
public class LoginActivity extends AbstractProgressActivity {

    /**
     * Request code that onActivityResult checks to pick out the sign-up screen's result from any
     * other result.
     */
    private static final int REQUEST_SIGN_UP = 100;

    private EditText emailView;
    private EditText passwordView;

    /**
     * Kept so that the next tap can cancel this call before starting a new one, leaving only one
     * login request running.
     */
    private Call loginTask;
    private Call forgotPasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailView = findViewById(R.id.emailView);
        passwordView = findViewById(R.id.passwordView);

        findViewById(R.id.loginView).setOnClickListener(new OnLoginClickListener());
        findViewById(R.id.forgotPasswordView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });
        findViewById(R.id.signUpView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh, empty SignUpForm, so the sign-up screen starts blank with gender at its
                // default of 2.
                startActivityForResult(SignUpActivity.create(getContext(), new SignUpForm()), REQUEST_SIGN_UP);
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "login";
    }

    private void login() {
        // The email is trimmed but the password is not, so leading or trailing spaces stay part of
        // the password.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();

        // An email of only spaces is empty after the trim and is rejected, but a password of only
        // spaces passes this check.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            Toast.makeText(getContext(), getString(R.string.login_fill_out_email_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // Cancels the previous login call, if there is one, before the field is overwritten.
        CallUtils.cancel(loginTask);
        // The two fixed literals are sent with every email login, next to the typed credentials.
        loginTask = getApiClient().loginWithEmail(email, password, "android", "email");
        loginTask.enqueue(new ProgressCallback<SignInResponse>(getContext(), this) {
            @Override
            public void onSuccess(SignInResponse response) {
                // Both the session and the user are stored before routing, so the next screen can
                // read them from DoubleA.
                DoubleA.getInstance().login(response);
                DoubleA.getInstance().setUser(response.getUser());
                loginSuccess(response.getUser());
            }
        });
    }

    private void forgotPassword() {
        // Declared final so that the success callback can put the address into the confirmation
        // message.
        final String email = emailView.getText().toString().trim();

        if (StringUtils.isEmpty(email)) {
            Toast.makeText(getContext(), getString(R.string.login_fill_out_email), Toast.LENGTH_SHORT).show();
            return;
        }

        CallUtils.cancel(forgotPasswordTask);
        forgotPasswordTask = getApiClient().forgotPassword(email);
        forgotPasswordTask.enqueue(new ProgressCallback<Status>(getContext(), this) {
            @Override
            public void onSuccess(Status response) {
                // The message names the address the reset was requested for.
                showMessage(getString(R.string.login_forgot_password_sent, email));
            }
        });
    }

    /**
     * Same routing as SplashScreenActivity.loginSuccess.
     */
    private void loginSuccess(User user) {
        // A verified user goes to the dashboard. Any other user goes to verification, with the
        // user passed along.
        if (user.isVerified()) {
            startActivity(new Intent(getContext(), DashboardActivity.class));
        } else {
            startActivity(VerifyUserActivity.create(getContext(), user));
        }
        // Finishing removes the login screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SignUpActivity has already stored the new session and user.
        if (requestCode == REQUEST_SIGN_UP && resultCode == RESULT_OK) {
            // A cancelled sign-up or any other request code leaves the user on this screen.
            loginSuccess(DoubleA.getInstance().getUser());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels both calls so that no callback tries to route or show a message after the
        // activity is gone.
        CallUtils.cancel(loginTask);
        CallUtils.cancel(forgotPasswordTask);
        super.onDestroy();
    }

    private class OnLoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The event is tracked before the fields are checked, so clicks with empty fields are
            // counted too.
            getTracker().trackEvent("ui_action", "click", "login_button");
            login();
        }
    }
}
