/*
 * Decides where the app goes on launch. With no stored user it opens the login screen. Otherwise
 * it asks the server for the current user while a three-second timer runs, and whichever finishes
 * first calls loginSuccess, which opens the dashboard for a verified user or the verification
 * screen otherwise. An ApiException from the request sends the user to login, while any other
 * error, or the timer running out, falls back to the stored user.
 */
package com.dravonex.fastprint.guest;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.framework.exception.ApiException;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.models.data.user.User;

import retrofit2.Call;

public class SplashScreenActivity extends AbstractActivity {

    private CountDownLoginTimer countDownTimer;
    private Call userTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        if(DoubleA.getInstance().getUser() != null) {
            getMe();

        } else {
            loginError();

        }
    }

    /**
     * Clears any earlier timer before starting a fresh one, so only one timer races the request.
     */
    private void getMe() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownLoginTimer();
        countDownTimer.start();

        CallUtils.cancel(userTask);
        userTask = getApiClient().getMe();
        userTask.enqueue(new ProgressCallback<User>(getContext()) {
            @Override
            public void onSuccess(User response) {
                loginSuccess(response);
            }

            @Override
            protected boolean useDefaultError() {
                return false;
            }



            @Override
            public void onError(Throwable error) {
                if(error instanceof ApiException) {
                    loginError();

                } else {
                    loginSuccess(DoubleA.getInstance().getUser());

                }
            }
        });
    }

    private void loginSuccess(User user) {
        // Cancels the timer first so it can't fire and open the next screen again after the reply
        // has already done so.
        cancelTimer();

        // Stores the freshly fetched user, or stores the cached one again on fallback.
        DoubleA.getInstance().setUser(user);

        if (user.isVerified()) {
            startActivity(new Intent(getContext(), DashboardActivity.class));
        } else {
            startActivity(VerifyUserActivity.create(getContext(), user));

        }
        finish();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private class CountDownLoginTimer extends CountDownTimer {
        CountDownLoginTimer() {
            // Fires onFinish once after 3000 ms; the 1000 ms ticks do nothing.
            super(3000L, 1000L);
        }

        @Override
        public void onFinish() {
            // The answer that comes later must not open the next screen a second time.
            CallUtils.cancel(userTask);
            loginSuccess(DoubleA.getInstance().getUser());
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    private void loginError() {
        cancelTimer();
        startActivity(new Intent(getContext(), LoginActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops both the timer and the request when the screen goes away.
        cancelTimer();
        CallUtils.cancel(userTask);
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
