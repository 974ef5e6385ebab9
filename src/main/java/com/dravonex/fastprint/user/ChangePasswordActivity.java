/*
 * Screen that changes the signed-in user's password from three text fields. A tap on submit
 * records a tracking event and runs changePassword, which checks the input locally before any
 * network call. The request goes through the activity's API client, and its result comes back
 * through a ProgressCallback bound to this activity. On success the screen shows a toast and
 * closes; invalid input instead shows a dialog that has only an OK button.
 */
package com.dravonex.fastprint.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.models.data.Status;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class ChangePasswordActivity extends AbstractProgressActivity {

    private EditText oldPasswordView;
    private EditText passwordView;
    private EditText confirmPasswordView;

    /**
     * Kept so that onDestroy can cancel a request that is still running; it stays null until the
     * first valid submit.
     */
    private Call changePasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbarView);
        setSupportActionBar(toolbar);

        oldPasswordView = findViewById(R.id.oldPasswordView);
        passwordView = findViewById(R.id.passwordView);
        confirmPasswordView = findViewById(R.id.confirmPasswordView);
        findViewById(R.id.submitView).setOnClickListener(new OnSubmitViewClickListener());
    }

    @Override
    protected String getScreenName() {
        return "change_password";
    }

    private class OnSubmitViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "send_change_password_button");
            changePassword();
        }
    }

    private void changePassword() {
        // All three fields must be non-empty and the new password must equal the confirmation
        // exactly. For example, "abc" against "abc " fails because the trailing space counts. Any
        // failure shows the single validation dialog rather than a message for each field.
        if (validate(oldPasswordView) && validate(passwordView) && validate(confirmPasswordView) && passwordView.getText().toString().equals(confirmPasswordView.getText().toString())) {
            changePasswordTask = getApiClient().changePassword(oldPasswordView.getText().toString(), passwordView.getText().toString());
            // Only the success path is overridden here, so error handling is left to
            // ProgressCallback's default behaviour.
            changePasswordTask.enqueue(new ProgressCallback<Status>(getContext(), this) {

                @Override
                public void onSuccess(Status status) {
                    Toast.makeText(ChangePasswordActivity.this.getContext(), R.string.change_password_success, Toast.LENGTH_SHORT).show();
                    finish();
                }

            });
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.change_password_validate);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.common_ok), ((dialog, id) -> dialog.cancel()));
            builder.show();
        }
    }

    private boolean validate(EditText view) {
        // Only emptiness is checked: a field holding just spaces passes.
        return StringUtils.isNotEmpty(view.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // Cancels the request before the activity goes away, so the success callback will not show
        // a toast or call finish on a destroyed screen.
        CallUtils.cancel(changePasswordTask);
        super.onDestroy();
    }

}
