/*
 * Starts the app under Robolectric the way a device launch would. It finds the launcher activity
 * through the package manager, sets it up, and then runs the main looper until that activity
 * starts another one or the wait runs out. It then prints the Application class and whichever
 * screen ended up showing. main runs this class through JUnitCore and turns the outcome into the
 * process exit code.
 */
package com.dravonex.fastprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The README's start command: Robolectric starts the Application and the launcher activity that
 * the manifest names, against the backend stand-in, and this prints the screen that came up.
 * Not a test (surefire does not pick it up).
 */
public class Launcher extends AppTestCase {

    @Test
    public void start() throws Exception {
        // The query is limited to the app's own package. The get(0) call throws if the manifest
        // declares no launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splash = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(splash).setup();
        System.out.println("Started: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", " + splash.getName());
        Intent next = null;
        // Runs at most 40 rounds, each idling 100 ms of looper time and sleeping 100 ms of real
        // time, so the wait is about four seconds. It stops at the first started activity.
        for (int i = 0; i < 40 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            next = shadowOf(controller.get()).getNextStartedActivity();
        }
        // If no other activity was started, the launcher activity itself is reported as the
        // screen.
        System.out.println("Screen that came up: "
                + (next == null ? splash.getName() : next.getComponent().getClassName()));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits with 0 only when every test passed. Each failure's stack trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
