/*
 * Collects sign-up details, checks them and registers a new account through the API client, then
 * reports success to the caller. A SignUpForm arrives as an intent extra, or is created empty, and
 * prefills the name and email fields. On submit, fillForm copies every field back into the form,
 * then validate and the email pattern check decide whether signUp sends it. On a successful
 * response the returned user and session are stored in the DoubleA singleton and the activity
 * finishes with RESULT_OK. The birth date is held separately in mBirthDate and is set only by the
 * date picker.
 */
package com.dravonex.fastprint.guest;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.exception.ValidateException;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.dravonex.fastprint.models.data.user.form.SignUpForm;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;

public class SignUpActivity extends AbstractProgressActivity {

    private int gender = 2;

    private EditText displayNameView;
    private EditText emailView;
    private EditText passwordView;
    private EditText passwordAgainView;
    private EditText birthView;
    private String mBirthDate;

    private SignUpForm signUpForm;

    private Call signUpTask;

    /**
     * Requires the whole address to match, because String.matches anchors the pattern at both
     * ends; it is only called after fillForm, so the email is never null here.
     */
    private boolean isValid(String email)
    {

        String EMAIL_PATTERN = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

        return email.matches(EMAIL_PATTERN);
    }

    /**
     * Builds the intent that opens this screen; the form may carry a prefilled name and email, and
     * onCreate falls back to an empty form if the extra is missing.
     */
    public static Intent create(Context context, SignUpForm form) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("extra-form", form);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);


        // The key must match the one written in create.
        signUpForm = getIntent().getParcelableExtra("extra-form");
        if (signUpForm == null) {
            signUpForm = new SignUpForm();
        }

        displayNameView = findViewById(R.id.nameView);
        emailView = findViewById(R.id.emailView);
        passwordView = findViewById(R.id.passwordView);
        passwordAgainView = findViewById(R.id.passwordAgainView);
        birthView = findViewById(R.id.birthView);
        birthView.setOnClickListener(onBirthClickListener);


        findViewById(R.id.submitView).setOnClickListener(new OnSignUpClickListener());
        // Strips spaces from each piece of typed or pasted text before it reaches the name field,
        // so pasting "Jo Ann" inserts "JoAnn".
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().replace(" ", "");
            }
        };
        displayNameView.setFilters(new InputFilter[]{filter});

        extractForm();
    }

    @Override
    protected String getScreenName() {
        return "sign_up";
    }

    /**
     * Only name and email are prefilled; password and birth date always start empty.
     */
    private void extractForm() {
        displayNameView.setText(signUpForm.getDisplayName());
        emailView.setText(signUpForm.getEmail());
    }

    private void fillForm() {
        signUpForm.setDisplayName(displayNameView.getText().toString());
        signUpForm.setEmail(emailView.getText().toString());
        signUpForm.setPassword(passwordView.getText().toString());
        signUpForm.setPasswordAgain(passwordAgainView.getText().toString());
        // mBirthDate stays null until a date is picked, so in that case the form receives null and
        // validate decides whether that is allowed.
        signUpForm.setBirthDate(mBirthDate);
    }

    private void signUp() {

        // Runs after validate has already passed, as a second, pattern-based check on the email; a
        // failure shows a toast and sends nothing.
        if (!isValid(signUpForm.getEmail()))
        {
            Toast.makeText(getContext(), getString(R.string.invalid_email_format), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any earlier request is handed to CallUtils.cancel first, so repeated taps leave at most
        // one sign-up call in this field.
        CallUtils.cancel(signUpTask);

        signUpTask = getApiClient().signUp(
                signUpForm.getEmail(),
                signUpForm.getDisplayName(),
                signUpForm.getPassword(),
                "android",
                signUpForm.getFacebookId(),
                signUpForm.getLineId(),
                signUpForm.getBirthDate(),
                signUpForm.getGender(),
                "email"
        );
        signUpTask.enqueue(new ProgressCallback<SignInResponse>(getContext(), this) {
            @Override
            public void onSuccess(SignInResponse response) {
                // The user is stored before login is called, and only then does the screen close.
                DoubleA.getInstance().setUser(response.getUser());
                DoubleA.getInstance().login(response);
                signUpSuccess();
            }
        });
    }

    private void signUpSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending sign-up call when the screen is torn down.
        CallUtils.cancel(signUpTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    View.OnClickListener onBirthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog opens on today's date.
            final Calendar c = Calendar.getInstance();

            DatePickerDialog dialog = new DatePickerDialog(SignUpActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar selectedTime = Calendar.getInstance();
                    // monthOfYear is zero-based like Calendar.MONTH, so it is passed straight
                    // through; the time-of-day fields keep the current time's values.
                    selectedTime.set(year, monthOfYear, dayOfMonth);
                    Date date = selectedTime.getTime();
                    // Two formats are kept: one for the request and one shown to the user.
                    mBirthDate = DateFormatUtils.formatServerDate(date);
                    birthView.setText(DateFormatUtils.formatProfileDate(date));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Caps the picker at the current moment, so a future birth date can't be chosen.
            dialog.getDatePicker().setMaxDate(new Date().getTime());

            dialog.show();
        }
    };


    private class OnSignUpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getTracker().trackEvent("ui_action", "click", "send_login_button");
            // Order matters: fillForm must run before validate and signUp, because both of them
            // read the form.
            fillForm();
            try {
                signUpForm.validate();
                signUp();
            } catch (ValidateException e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
