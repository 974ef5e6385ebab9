/*
 * Exercises the dashboard's home tab as a freshly signed-in user sees it, with its menus, balances
 * and banners, along with the checks the dashboard runs when it opens. menu waits until the first
 * tab's list holds its 14 rows. title reads either a bare TextView row or a row's textView child,
 * and item returns only rows that are not bare TextViews. Other tests cover the once-a-day
 * announcement fragment and the shape of its picture box. They also cover a forced update dialog,
 * an update answered after the dashboard is destroyed, and the terms or consent screen opened when
 * the account accepted an older version. The update tests restore HomeRoutes' latest release in
 * finally so later tests see no pending update.
 */
package com.dravonex.fastprint.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.dashboard.FullScreenActivity;
import com.dravonex.fastprint.dashboard.SelectOrientationDialogFragment;
import com.dravonex.fastprint.drive.CameraActivity;
import com.dravonex.fastprint.drive.DropboxActivity;
import com.dravonex.fastprint.drive.FormsActivity;
import com.dravonex.fastprint.drive.GoogleDriveActivity;
import com.dravonex.fastprint.drive.ImagePdfCreatorActivity;
import com.dravonex.fastprint.drive.NewOneDriveActivity;
import com.dravonex.fastprint.guest.ConsentActivity;
import com.dravonex.fastprint.guest.TermActivity;
import com.dravonex.fastprint.invite.InviteActivity;
import com.dravonex.fastprint.promotion.PromotionListActivity;
import com.dravonex.fastprint.redeem.RedeemActivity;
import com.dravonex.fastprint.topup.TopupActivity;
import com.dravonex.fastprint.view.AnnouncementDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Account;
import backend.BackendStandIn;
import backend.HomeRoutes;

/** J6: the dashboard's home tab, its menus, the daily announcement, the update and terms checks. */
public class HomeTest extends HomeScreens {

    private static RecyclerView menu(DashboardActivity dashboard) throws Exception {
        RecyclerView list = tab(dashboard, 0).requireView().findViewById(R.id.recyclerView);
        // 14 counts every title in the list asserted below, bare TextView rows included; reaching
        // it means the menu finished loading.
        await(() -> list.getAdapter().getItemCount() == 14);
        return list;
    }

    private static String title(View row) {
        // Bare TextView rows carry their title directly, while other rows hold it in a textView
        // child.
        return row instanceof TextView ? ((TextView) row).getText().toString()
                : ((TextView) row.findViewById(R.id.textView)).getText().toString();
    }

    private static View item(DashboardActivity dashboard, String title) throws Exception {
        for (View row : rows(menu(dashboard))) {
            // Bare TextView rows are skipped so a click lands on a menu item row.
            if (title.equals(title(row)) && !(row instanceof TextView)) {
                return row;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    @Test
    public void homeShowsTheStandInsMenusTheUserAndBalances() throws Exception {
        Account account = signIn();
        account.point = 12.5f;
        account.credit = 30f;
        account.walletCredit = 75.5f;
        // The qualifier sets a 360 by 640 dp screen, which the banner width check below depends
        // on.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        DashboardActivity dashboard = openDashboard().get();
        View home = tab(dashboard, 0).requireView();

        List<String> titles = new ArrayList<>();
        List<String> marked = new ArrayList<>();
        for (View row : rows(menu(dashboard))) {
            titles.add(title(row));
            // Bare TextView rows are skipped before newView is looked up; its visibility marks an
            // item as new.
            if (!(row instanceof TextView) && row.findViewById(R.id.newView).getVisibility() == View.VISIBLE) {
                marked.add(title(row));
            }
        }
        assertEquals(List.of("Print from", "Documents", "Camera", "Gallery", "Google Drive", "Dropbox", "OneDrive",
                "Create PDF", "Forms", "Privileges", "Invite friends", "Redeem points", "Top up", "Promotions"), titles);
        assertEquals(List.of("Forms", "Promotions"), marked);
        // The bottom bar starts on the home tab, at index 0.
        assertEquals(0, dashboard.<com.aurelhubert.ahbottomnavigation.AHBottomNavigation>findViewById(R.id.bottomNavigation).getCurrentItem());

        // A point balance of 12.5 is shown as a whole "13", while credits keep two decimals: 30 as
        // "30.00" and 75.5 as "75.50".
        await(() -> "13".equals(((TextView) home.findViewById(R.id.pointValueTextView)).getText().toString()));
        assertEquals("Home User", ((TextView) home.findViewById(R.id.profileNameTextView)).getText().toString());
        assertEquals("30.00", ((TextView) home.findViewById(R.id.freeCreditValueTextView)).getText().toString());
        assertEquals("75.50", ((TextView) home.findViewById(R.id.topupCreditValueTextView)).getText().toString());
        // The stand-in's home banners show above the menus, across the screen; a tap opens them full screen.
        await(() -> home.findViewById(R.id.panelPromotion).getVisibility() == View.VISIBLE);
        // A fragment placed by a layout tag takes the tag's id.
        ViewPager2 pager = home.findViewById(R.id.fragmentPromotion);
        // ViewPager2 keeps its pages in an inner RecyclerView, which is its first child.
        RecyclerView banners = (RecyclerView) pager.getChildAt(0);
        int screenWidth = dashboard.getResources().getDisplayMetrics().widthPixels;
        // A banner wider than half the screen shows it spans the screen rather than keeping a
        // small fixed size.
        await(() -> banners.getChildCount() > 0 && banners.getChildAt(0).getWidth() > screenWidth / 2);
        assertEquals(2, pager.getAdapter().getItemCount());
        banners.getChildAt(0).performClick();
        assertEquals(FullScreenActivity.class.getName(), started(dashboard));
    }

    @Test
    public void everyMenuItemOpensItsScreen() throws Exception {
        signIn();
        // The English locale makes the shown titles match the map keys below.
        DoubleA.getInstance().setLocale("en");
        DashboardActivity dashboard = openDashboard().get();
        // LinkedHashMap keeps the clicks in listed order; Camera and Gallery both open
        // CameraActivity.
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("Camera", CameraActivity.class);
        screens.put("Gallery", CameraActivity.class);
        screens.put("Google Drive", GoogleDriveActivity.class);
        screens.put("Dropbox", DropboxActivity.class);
        screens.put("OneDrive", NewOneDriveActivity.class);
        screens.put("Forms", FormsActivity.class);
        screens.put("Invite friends", InviteActivity.class);
        screens.put("Redeem points", RedeemActivity.class);
        screens.put("Top up", TopupActivity.class);
        screens.put("Promotions", PromotionListActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> screen : screens.entrySet()) {
            item(dashboard, screen.getKey()).performClick();
            // The menu title is the assertion message, so a failure names the item that opened the
            // wrong screen.
            assertEquals(screen.getKey(), screen.getValue().getName(), started(dashboard));
        }

        item(dashboard, "Documents").performClick();
        // Documents starts the system document picker, so it is checked by action rather than by
        // class.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(dashboard).getNextStartedActivity().getAction());

        // Create PDF asks for the page orientation first.
        item(dashboard, "Create PDF").performClick();
        Fragment home = tab(dashboard, 0);
        // Pending transactions are run so the orientation dialog fragment exists before it is
        // looked up.
        home.getChildFragmentManager().executePendingTransactions();
        // The dialog is expected as the first child fragment of the home tab.
        DialogFragment orientation = (DialogFragment) home.getChildFragmentManager().getFragments().get(0);
        assertTrue(orientation instanceof SelectOrientationDialogFragment);
        orientation.requireDialog().findViewById(R.id.portraitLayout).performClick();
        assertEquals(ImagePdfCreatorActivity.class.getName(), started(dashboard));
    }

    @Test
    public void announcementShowsOnceADay() throws Exception {
        Account account = signIn();
        DashboardActivity first = openDashboard().get();
        await(() -> announcement(first) != null);

        HomeRoutes.resetAnnouncement(account);
        DashboardActivity again = openDashboard().get();
        // Idling drains queued main-thread work, so an announcement due to show has had its chance
        // before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(announcement(again));
    }

    @Test
    public void announcementPictureKeepsItsShape() throws Exception {
        signIn();
        DashboardActivity dashboard = openDashboard().get();
        // The close button becoming visible is taken as the sign that the picture has loaded and
        // its box is sized.
        await(() -> announcement(dashboard) != null && announcement(dashboard).getView() != null
                && announcement(dashboard).getView().findViewById(R.id.closeButton).getVisibility() == View.VISIBLE);
        // For a 600 by 800 picture the height is 4/3 of the width; a width of 300 gives 400,
        // within 1 pixel.
        ViewGroup.LayoutParams box = announcement(dashboard).getView().findViewById(R.id.imageView).getLayoutParams();
        // The stand-in's picture is 600 wide and 800 high.
        assertEquals(box.width * 4 / 3f, box.height, 1f);
    }

    private static AnnouncementDialogFragment announcement(DashboardActivity dashboard) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AnnouncementDialogFragment) {
                return (AnnouncementDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aForcedNewerBuildShowsAnUpdateDialogWithoutLater() throws Exception {
        signIn();
        // A build one past the latest, marked forced, makes the dashboard's update check fire.
        HomeRoutes.setLatestRelease(HomeRoutes.LATEST_BUILD + 1, "3.2.0", true);
        try {
            DashboardActivity dashboard = openDashboard().get();
            await(() -> update() != null);
            AlertDialog update = update();
            // A forced update cannot be cancelled and hides its negative button, leaving only the
            // store action.
            assertFalse(shadowOf(update).isCancelable());
            assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(dashboard).getNextStartedActivity();
            // The positive button opens the app's store page through a market: URI.
            assertEquals("market://details?id=com.dravonex.fastprint", store.getDataString());
        } finally {
            HomeRoutes.setLatestRelease(HomeRoutes.LATEST_BUILD, HomeRoutes.LATEST_VERSION, false);
        }
    }

    @Test
    public void anUpdateAnsweredAfterTheDashboardClosedShowsNoDialog() throws Exception {
        signIn();
        HomeRoutes.setLatestRelease(HomeRoutes.LATEST_BUILD + 1, "3.2.0", true);
        try {
            // The stand-in answers nothing until the dashboard is gone.
            synchronized (backend()) {
                Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
            }
            // The sleep gives the held-back answer time to arrive, and idling then runs any
            // callback it queued on the main looper.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(update());
        } finally {
            HomeRoutes.setLatestRelease(HomeRoutes.LATEST_BUILD, HomeRoutes.LATEST_VERSION, false);
        }
    }

    private static AlertDialog update() {
        // The first showing AlertDialog is taken as the update dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void olderAcceptedTermsOrConsentOpenTheirScreens() throws Exception {
        Account account = signIn();
        // Being one version behind is enough to trigger the terms screen.
        account.termsVersion = BackendStandIn.TERMS_VERSION - 1;
        DashboardActivity dashboard = openDashboard().get();
        // The terms screen is started for a result, so peek waits for it without consuming the
        // intent.
        await(() -> shadowOf(dashboard).peekNextStartedActivityForResult() != null);
        Intent terms = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(TermActivity.class.getName(), terms.getComponent().getClassName());
        // Leaving the terms without accepting closes the dashboard.
        shadowOf(dashboard).receiveResult(terms, Activity.RESULT_CANCELED, null);
        assertTrue(dashboard.isFinishing());

        // Terms are made current again so only the older consent triggers a screen on the second
        // opening.
        account.termsVersion = BackendStandIn.TERMS_VERSION;
        account.consentVersion = BackendStandIn.CONSENT_VERSION - 1;
        DashboardActivity again = openDashboard().get();
        await(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        assertEquals(ConsentActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
