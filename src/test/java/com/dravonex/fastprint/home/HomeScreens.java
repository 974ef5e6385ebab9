package com.dravonex.fastprint.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.models.ConvertsUploadResponse;
import com.dravonex.fastprint.models.data.printer.Task;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.Account;
import backend.BackendStandIn;
import backend.PrintTaskRoutes;

/** Helpers of the dashboard tests: a signed-in account, the dashboard and its tabs, print tasks. */
abstract class HomeScreens extends AppTestCase {

    /** A fresh verified account that accepted the current terms and consent, signed in as LoginActivity does. */
    static Account signIn() throws Exception {
        Account account = signUp("home-" + UUID.randomUUID() + "@example.com", "Home User", "password123");
        account.verified = true;
        account.termsVersion = BackendStandIn.TERMS_VERSION;
        account.consentVersion = BackendStandIn.CONSENT_VERSION;
        DoubleA.getInstance().setUser(api().getMe().execute().body());
        return account;
    }

    /** The dashboard as the splash screen opens it, laid out and past its first requests. */
    static ActivityController<DashboardActivity> openDashboard() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        await(() -> tab(controller.get(), 0) != null);
        return controller;
    }

    /** The fragment of the dashboard's tab at this position, once the pager made it. */
    static Fragment tab(DashboardActivity dashboard, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        return dashboard.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /** Taps the bottom bar's tab with this title. */
    static void tapTab(DashboardActivity dashboard, String title) {
        ArrayList<View> found = new ArrayList<>();
        dashboard.findViewById(R.id.bottomNavigation).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /** The texts of a row's TextViews, in layout order. */
    static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        if (row instanceof TextView) {
            texts.add(((TextView) row).getText().toString());
        } else if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) row).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The class of the activity this one started last, or null. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** A task of a freshly uploaded one-page document named fileName, created as the print settings do. */
    static Task task(String fileName) throws Exception {
        ConvertsUploadResponse file = upload(fileName, PrintTaskRoutes.pdf(1));
        return api().createTask(1, new ArrayList<>(), "mono", file.getFilename(), fileName, 1,
                "P001", 80, false, "1", null, false).execute().body();
    }
}
