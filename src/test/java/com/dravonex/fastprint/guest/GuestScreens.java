package com.dravonex.fastprint.guest;

import android.app.Activity;
import android.view.View;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.user.User;

import java.util.ArrayList;

/** Helpers of the onboarding tests: a new signed-in user, the number pad. */
abstract class GuestScreens extends AppTestCase {

    static final String DASHBOARD = "com.dravonex.fastprint.dashboard.DashboardActivity";

    /** A new, unverified user signed in through the stand-in. */
    static User signUpNewUser(String email) throws Exception {
        signUp(email, "Tester", "secret1");
        return DoubleA.getInstance().getUser();
    }

    /** Presses these digits on the screen's number pad. */
    static void typeOnPad(Activity activity, String digits) {
        View pad = activity.findViewById(R.id.numberPadView);
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            pad.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            keys.get(0).performClick();
        }
    }
}
