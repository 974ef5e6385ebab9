/*
 * Checks where the splash screen sends the user; each case builds a fresh splash through splash()
 * and reads its route with next(). A stored verified user is refreshed from the backend and sent
 * to the dashboard, and an unverified one goes to verification. With no stored user, or a session
 * signed out on the backend, the splash opens login. When the backend is stopped or slow, the
 * stored user reaches the dashboard after the three-second timer, and a late answer starts no
 * second screen.
 */
package com.dravonex.fastprint.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.guest.LoginActivity;
import com.dravonex.fastprint.guest.SplashScreenActivity;
import com.dravonex.fastprint.guest.VerifyUserActivity;
import com.dravonex.fastprint.models.data.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.Account;

/** J1: the app starts on the splash screen, which routes by the stored session. */
public class StartRoutingTest extends HomeScreens {

    /**
     * setup runs create, start and resume, which is what begins the splash's routing.
     */
    private static SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * peek leaves the intent in place while waiting, and getNextStartedActivity then removes it,
     * so a later call only sees a further start.
     */
    private static Intent next(SplashScreenActivity splash) throws Exception {
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void storedUserIsRefreshedFromTheStandInAndRoutedByVerification() throws Exception {
        Account account = signIn();
        // Renaming the account on the backend after sign-in shows that the splash fetches the user
        // again instead of using the stored copy.
        account.displayName = "Renamed On Server";

        SplashScreenActivity verified = splash();
        assertEquals(DashboardActivity.class.getName(), next(verified).getComponent().getClassName());
        assertEquals("Renamed On Server", DoubleA.getInstance().getUser().getDisplayName());
        assertTrue(verified.isFinishing());

        // The same signed-in user is now unverified, so a second splash must route to verification
        // and pass the user under extra-user.
        account.verified = false;
        Intent verify = next(splash());
        assertEquals(VerifyUserActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(account.id, verify.<User>getParcelableExtra("extra-user").getId());
    }

    @Test
    public void loginOpensWithoutStoredUserOrWhenTheSessionEnded() throws Exception {
        assertEquals(LoginActivity.class.getName(), next(splash()).getComponent().getClassName());

        Account account = signIn();
        // Signing out everywhere on the backend ends the stored session, so the stored user no
        // longer leads to the dashboard.
        backend().signOutEverywhere(account.email);
        assertEquals(LoginActivity.class.getName(), next(splash()).getComponent().getClassName());
    }

    @Test
    public void storedUserCarriesOnWithTheStandInStopped() throws Exception {
        Account account = signIn();
        stopBackend();
        SplashScreenActivity splash = splash();
        // Advancing the main looper three seconds runs the splash's timer, which falls back to the
        // stored user while the backend is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(account.id, DoubleA.getInstance().getUser().getId());
    }

    @Test
    public void anAnswerAfterTheThreeSecondsOpensNoSecondScreen() throws Exception {
        signIn();
        SplashScreenActivity splash;
        // The stand-in holds its answer until the timer has opened the dashboard.
        synchronized (backend()) {
            splash = splash();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(DashboardActivity.class.getName(), next(splash).getComponent().getClassName());
        }
        // After the lock is released, 50 rounds of 20 ms give the late answer about one second to
        // arrive, idling the looper each time so that any start it posts runs.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No further started activity means the late answer was ignored.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
