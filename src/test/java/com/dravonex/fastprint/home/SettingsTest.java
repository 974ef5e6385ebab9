/*
 * Drives the dashboard's settings tab under Robolectric and checks each action against app state
 * or the backend. Choosing a language recreates the dashboard in it, and the drive switch clears
 * the stored Dropbox token. Contact us adds and then removes a bottom sheet, and my QR code opens
 * a screen whose image decodes to the account id. Log out clears the session, opens login and
 * leaves the old access token refused by the server. The private helpers reach the settings
 * fragment by tapping its bottom tab by title and taking the view of the fragment that tab returns
 * for index 3.
 */
package com.dravonex.fastprint.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.DashboardActivity;
import com.dravonex.fastprint.dashboard.MyQRCodeActivity;
import com.dravonex.fastprint.dashboard.view.ContactUsBottomSheetView;
import com.dravonex.fastprint.guest.LoginActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Account;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J9: the settings tab: language, drives, contact us, my QR code, version, log out. */
public class SettingsTest extends HomeScreens {

    /**
     * Passes the English tab title, so this overload only finds the tab while the app shows
     * English texts.
     */
    private static View settings(DashboardActivity dashboard) {
        return settings(dashboard, "Settings");
    }

    /**
     * The tab is found by its visible title, so callers must pass it in the current language;
     * requireView throws if the fragment has no view yet.
     */
    private static View settings(DashboardActivity dashboard, String tabTitle) {
        tapTab(dashboard, tabTitle);
        return tab(dashboard, 3).requireView();
    }

    /**
     * The cast means the id must belong to a TextView or one of its subclasses.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingALanguageRecreatesTheScreenInIt() throws Exception {
        signIn();
        DoubleA.getInstance().isShouldDisplayAnnouncement(true);
        // The controller is kept because recreation replaces its activity, and controller.get()
        // afterwards returns the new instance.
        ActivityController<DashboardActivity> controller = openDashboard();
        DashboardActivity english = controller.get();
        View screen = settings(english);
        assertEquals("English", text(screen, R.id.languageTextView));

        screen.findViewById(R.id.languageView).performClick();
        // The picker is the latest AlertDialog; its list holds English at position 0 and Thai at
        // position 1, which the clicks below rely on.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("ภาษาไทย", choices.getAdapter().getItem(1).toString());
        // performItemClick needs a row view, its position and its id, so the adapter's own view
        // for row 1 is passed with position 1 and id 1.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        // Idling the main looper runs the posted recreation, so the controller holds a new
        // activity afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        DashboardActivity thai = controller.get();
        // assertNotSame shows that the activity was recreated rather than updated in place.
        assertNotSame(english, thai);
        assertEquals("th", DoubleA.getInstance().getLocale());
        // Both the stored locale and the new activity's configuration are checked, so the language
        // must reach the resources and not only the preference.
        assertEquals("th", thai.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The recreated dashboard attaches its fragments later, so the test waits for the tab
        // fragment and its view before reading it.
        await(() -> tab(thai, 3) != null && tab(thai, 3).getView() != null);
        // The recreated screen reads the app's own texts in Thai: the bottom tab is found by its Thai title.
        View thaiScreen = settings(thai, "ตั้งค่า");
        assertEquals("ภาษาไทย", text(thaiScreen, R.id.languageTextView));

        // Back to English: the recreated screen reads English again, not the Thai shown before.
        thaiScreen.findViewById(R.id.languageView).performClick();
        choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 0 is English.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        DashboardActivity back = controller.get();
        assertEquals("en", DoubleA.getInstance().getLocale());
        await(() -> tab(back, 3) != null && tab(back, 3).getView() != null);
        // The English-title overload of settings only finds the tab if the texts switched back.
        assertEquals("English", text(settings(back), R.id.languageTextView));
    }

    @Test
    public void drivesDisconnectAndContactQrCodeAndVersionShow() throws Exception {
        Account account = signIn();
        // The stored token gives the drive switch a connection to drop when it is clicked below.
        DoubleA.getInstance().setDropboxToken("dropbox-token");
        DashboardActivity dashboard = openDashboard().get();
        View screen = settings(dashboard);
        assertEquals("Version 1.0 (1)", text(screen, R.id.versionView));

        // One click disconnects, and DoubleA must then return a null Dropbox token.
        screen.findViewById(R.id.dropboxSwitch).performClick();
        assertNull(DoubleA.getInstance().getDropboxToken());

        screen.findViewById(R.id.contactUsView).performClick();
        // The sheet is added as the last child of the window content, so the newest child is taken
        // as the sheet.
        ViewGroup content = dashboard.findViewById(android.R.id.content);
        View sheet = content.getChildAt(content.getChildCount() - 1);
        assertTrue(sheet instanceof ContactUsBottomSheetView);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.bottomSheetRoot).getVisibility());
        // The looper is advanced one second so that the dismissal, started by the background tap,
        // can complete; a removed sheet gives indexOfChild -1.
        sheet.findViewById(R.id.backgroundView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-1, content.indexOfChild(sheet));

        screen.findViewById(R.id.myQRView).performClick();
        // The shadow only records the intent without starting the screen, so MyQRCodeActivity is
        // built here from that intent.
        Intent qr = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MyQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        MyQRCodeActivity myQr = Robolectric.buildActivity(MyQRCodeActivity.class, qr).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) myQr.findViewById(R.id.qrCodeView)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader; decode throws
        // when no code is found, which fails the test.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The QR payload must be exactly the account id, with nothing around it.
        assertEquals(account.id, decoded);
    }

    @Test
    public void logOutEndsTheSessionOnTheStandInAndOpensLogin() throws Exception {
        signIn();
        // The token is saved before log out because log out clears it from DoubleA, and it is
        // needed to ask the backend afterwards.
        String accessToken = DoubleA.getInstance().getAccessToken();
        DashboardActivity dashboard = openDashboard().get();
        settings(dashboard).findViewById(R.id.logoutView).performClick();

        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested by bitmask, so other flags set on the intent do not
        // matter.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(dashboard.isFinishing());
        // The user is cleared only later, so the test waits for it; the access token must be gone
        // along with it.
        await(() -> DoubleA.getInstance().getUser() == null);
        assertNull(DoubleA.getInstance().getAccessToken());

        // The old token is sent to the me endpoint through a separate OkHttp client, so a 401
        // shows the server ended the session and not just that the app forgot it.
        Request me = new Request.Builder().header("Authorization", "Bearer " + accessToken)
                .url(RuntimeEnvironment.getApplication().getString(R.string.baseUrl)
                        + RuntimeEnvironment.getApplication().getString(R.string.apiVersion) + "me").build();
        assertEquals(401, new OkHttpClient().newCall(me).execute().code());
    }
}
