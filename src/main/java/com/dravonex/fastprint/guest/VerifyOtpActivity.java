/*
 * Lets the user type a five-digit one-time code on a number pad and sends it for verification,
 * finishing with RESULT_OK on success. Digits collect in the code buffer, and every change redraws
 * the five boxes through updateCodeNumber, which calls verifyCode as soon as the fifth digit is
 * present. A 60-second countdown keeps the resend link hidden; when it ends the link appears, and
 * tapping it requests a new code for the number with country code, restarting the countdown on
 * success. The plain phone number is only shown in the description, and the optional invite code
 * is sent with the verification request.
 */
package com.dravonex.fastprint.guest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.widget.NumberPadView;
import com.dravonex.fastprint.models.data.Status;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class VerifyOtpActivity extends AbstractProgressActivity implements NumberPadView.OnNumberPadClickListener {

    private TextView codeNumber1View;
    private TextView codeNumber2View;
    private TextView codeNumber3View;
    private TextView codeNumber4View;
    private TextView codeNumber5View;
    private TextView verifyOtpDescriptionView;
    private TextView resendTextView;
    private TextView resendCountdownTextView;

    private CountDownTimer countDownTimer;

    protected Call requestOTPTask;
    protected Call verifyCodeTask;

    /**
     * Holds the digits typed so far, at most five, and is kept in step with the five boxes.
     */
    protected StringBuilder code = new StringBuilder();
    private String phoneNumber;
    protected String phoneNumberWithCountryCode;
    /**
     * Stays null unless the starting intent carried an invite code.
     */
    private String inviteCode;

    public static Intent create(Context context, String phoneNumber, String phoneNumberWithCountryCode, String inviteCode) {
        Intent intent = new Intent(context, VerifyOtpActivity.class);
        intent.putExtra("extra-phone-number", phoneNumber);
        intent.putExtra("EXTRA_PHONE_NUMBER_WITH_CT_CODE", phoneNumberWithCountryCode);

        // The invite extra is added only when given, and onCreate checks hasExtra before reading
        // it.
        if (inviteCode != null)
            intent.putExtra("extra-invite-code", inviteCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);


        phoneNumber = getIntent().getStringExtra("extra-phone-number");
        phoneNumberWithCountryCode = getIntent().getStringExtra("EXTRA_PHONE_NUMBER_WITH_CT_CODE");

        if (getIntent().hasExtra("extra-invite-code")) {
            inviteCode = getIntent().getStringExtra("extra-invite-code");
        }

        ((NumberPadView) findViewById(R.id.numberPadView)).setOnNumberPadClickListener(this);
        codeNumber1View = findViewById(R.id.codeNumber1View);
        codeNumber2View = findViewById(R.id.codeNumber2View);
        codeNumber3View = findViewById(R.id.codeNumber3View);
        codeNumber4View = findViewById(R.id.codeNumber4View);
        codeNumber5View = findViewById(R.id.codeNumber5View);
        verifyOtpDescriptionView = findViewById(R.id.verifyOtpDescriptionView);
        resendTextView = findViewById(R.id.resendTextView);
        resendCountdownTextView = findViewById(R.id.resendCountdownTextView);

        // Both resend views start hidden; the startCountdown call below shows the countdown
        // straight away.
        resendTextView.setVisibility(View.GONE);
        resendCountdownTextView.setVisibility(View.GONE);
        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOTPCode();
            }
        });

        startCountdown();

        verifyOtpDescriptionView.setText(getString(R.string.verify_otp_description, phoneNumber));

    }

    @Override
    protected String getScreenName() {
        return "otp";
    }


    /**
     * Each box shows the digit at its position or is cleared, so with code "123" boxes one to
     * three show 1, 2 and 3 and boxes four and five are blank.
     */
    private void updateCodeNumber() {
        String digits = code.toString();

        if (digits.length() > 0) {
            codeNumber1View.setText(String.valueOf(digits.charAt(0)));
        } else {
            codeNumber1View.setText("");
        }

        if (digits.length() > 1) {
            codeNumber2View.setText(String.valueOf(digits.charAt(1)));
        } else {
            codeNumber2View.setText("");
        }

        if (digits.length() > 2) {
            codeNumber3View.setText(String.valueOf(digits.charAt(2)));
        } else {
            codeNumber3View.setText("");
        }

        if (digits.length() > 3) {
            codeNumber4View.setText(String.valueOf(digits.charAt(3)));
        } else {
            codeNumber4View.setText("");
        }


        // Reaching five digits triggers verification at once, with no submit button; deleting a
        // digit and typing it again sends a new request.
        if (digits.length() > 4) {
            codeNumber5View.setText(String.valueOf(digits.charAt(4)));
            verifyCode();
        } else {
            codeNumber5View.setText("");
        }

    }


    @Override
    public void onNumClick(int num) {
        // The code has five digits; further presses are ignored
        if (code.length() < 5) {
            code.append(num);
            updateCodeNumber();
        }
    }

    @Override
    public void onDeleteClick() {
        // Does nothing when the code is empty.
        if (code.length() > 0) {
            code.deleteCharAt(code.length() - 1);
            updateCodeNumber();
        }

    }

    protected void verifySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    public void verifyCode() {
        getTracker().trackEvent("ui_action", "click", "verify_otp_button");
        // Any earlier verification call is handed to CallUtils.cancel before the new one replaces
        // it.
        CallUtils.cancel(verifyCodeTask);
        // inviteCode may be null here.
        verifyCodeTask = getApiClient().verifyOtp(code.toString(), inviteCode);
        verifyCodeTask.enqueue(new ProgressCallback<Status>(getContext(), this) {
            @Override
            public void onSuccess(Status response) {
                verifySuccess();
            }

            @Override
            public void onError(Throwable error) {
                // Default error handling is off, so the error's own message is shown directly.
                showMessage(error.getMessage());
            }

            @Override
            protected boolean useDefaultError() {
                return false;
            }
        });
    }

    public void requestOTPCode() {
        CallUtils.cancel(requestOTPTask);
        // Uses the number with country code, not the one shown in the description.
        requestOTPTask = getApiClient().requestOtp(phoneNumberWithCountryCode);
        requestOTPTask.enqueue(new ProgressCallback<Status>(getContext(), this) {
            @Override
            public void onSuccess(Status response) {
                // Restarting the countdown hides the resend link again for another 60 seconds.
                startCountdown();
            }

            @Override
            public void onError(Throwable error) {
                showMessage(error.getMessage());
            }

            @Override
            protected boolean useDefaultError() {
                return false;
            }
        });
    }

    protected void startCountdown() {
        resendTextView.setVisibility(View.GONE);
        resendCountdownTextView.setVisibility(View.VISIBLE);
        // Shows 60 at once so the label is filled in before the timer's first tick.
        resendCountdownTextView.setText(getString(R.string.otp_resend_countdown_prefix, 60L));


        countDownTimer = new CountDownTimer(
                TimeUnit.SECONDS.toMillis(60L),
                TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {

                // toSeconds truncates, so 59,400 ms remaining shows as 59.
                resendCountdownTextView.setText(
                        getString(R.string.otp_resend_countdown_prefix, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
                );

            }

            @Override
            public void onFinish() {
                // Once time runs out, the countdown label gives way to the resend link.
                resendTextView.setVisibility(View.VISIBLE);
                resendCountdownTextView.setVisibility(View.GONE);
                stopCountdown();
            }
        };
        countDownTimer.start();
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and cancels both pending calls when the screen goes away.
        stopCountdown();
        CallUtils.cancel(verifyCodeTask);
        CallUtils.cancel(requestOTPTask);
        super.onDestroy();
    }

}
