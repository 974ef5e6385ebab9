package com.dravonex.fastprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.dravonex.fastprint.framework.exception.ApiException;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.dravonex.fastprint.models.data.user.User;
import com.squareup.otto.Bus;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendStandIn;
import retrofit2.Call;

public class StartTest extends AppTestCase {

    /** Runs the call through a ProgressCallback; returns the result or the error it reported. */
    static <T> Object call(Call<T> call) throws InterruptedException {
        // Holds either the result or the Throwable. Because the wait ends only when the value is
        // non-null, a successful call with a null body runs into await's ten-second timeout.
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.enqueue(new ProgressCallback<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(T result) {
                outcome.set(result);
            }

            @Override
            public void onError(Throwable t) {
                // super.onError is called first, so the app's default error handling still runs
                // before the error is recorded.
                super.onError(t);
                outcome.set(t);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    static SignInResponse signIn(String email, String password) throws InterruptedException {
        // If sign-in fails, call returns the Throwable, and this cast throws ClassCastException.
        SignInResponse response = (SignInResponse) call(api().loginWithEmail(email, password, "android", "email"));
        // Stores the session and the user the way AppTestCase.signUp does, so later calls are sent
        // as this user.
        DoubleA.getInstance().login(response);
        DoubleA.getInstance().setUser(response.getUser());
        return response;
    }

    @Test
    public void applicationStartsAndSignedInUserIsServed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FastPrintApplication);
        assertNotNull(ServiceLocator.getInstance().getService(Bus.class));

        signIn(BackendStandIn.DEMO_EMAIL, BackendStandIn.DEMO_PASSWORD);
        User me = (User) call(api().getMe());
        assertEquals(BackendStandIn.DEMO_EMAIL, me.getEmail());
    }

    @Test
    public void expiredAccessTokenIsRefreshedForAVerifiedUser() throws Exception {
        String first = signIn(BackendStandIn.DEMO_EMAIL, BackendStandIn.DEMO_PASSWORD).getAccessToken();
        backend().expireAccessTokens();

        User me = (User) call(api().getMe());
        assertEquals(BackendStandIn.DEMO_EMAIL, me.getEmail());
        // The call succeeds and DoubleA now holds a different token, which shows the refresh
        // happened inside the call.
        assertNotEquals(first, DoubleA.getInstance().getAccessToken());
    }

    @Test
    public void unverifiedUserIsNotRefreshed() throws Exception {
        signIn(BackendStandIn.UNVERIFIED_EMAIL, BackendStandIn.UNVERIFIED_PASSWORD);
        backend().expireAccessTokens();

        Object error = call(api().getMe());
        // The refresh is refused for this user, so getMe reports an ApiException with code 401.
        assertEquals(401, ((ApiException) error).getCode());
    }
}
