/*
 * Robolectric tests of the promotion screens, run against the backend that AppTestCase reaches.
 * The list loads two home promotions, tapping one starts the content screen with that promotion's
 * title and body, and after the app locale changes a newly opened list shows the titles in Thai.
 * With the backend stopped, the list's refresh spinner must still stop. The full-screen pager's
 * share action must either start a chooser around an ACTION_SEND of a JPEG content Uri or, when
 * the picture cannot load, close its loading dialog. After each test the locale goes back to
 * English and FileProvider's cached folder roots are cleared.
 */
package com.dravonex.fastprint.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.FullScreenActivity;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.models.data.promotion.Promotion;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J32: browse the home promotions and read one; a promotion full screen, shared as a picture. */
public class PromotionTest extends AppTestCase {

    /**
     * Runs after every test, so a test that switched to Thai does not leave later tests reading
     * Thai titles.
     */
    @After
    public void english() throws Exception {
        DoubleA.getInstance().setLocale("en");
        forgetSharedFolders();
    }

    /** androidx FileProvider keeps an authority's folders for the whole run, while each test has folders of its own. */
    private static void forgetSharedFolders() throws Exception {
        // Reads FileProvider's private static sCache field by reflection and empties the whole
        // map, so the next content Uri is built from the current test's folders. If the field is
        // ever missing, getDeclaredField throws NoSuchFieldException and the test fails in its
        // @After.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    @Test
    public void homePromotionsInTheUsersLanguageOpenTheirContent() throws Exception {
        PromotionListActivity list = openList();
        // openList has already waited for exactly two rows, so this compares both English titles
        // in list order.
        assertEquals(List.of("20% off colour prints", "Invite friends, get free credit"), titles(list));

        // Robolectric does not follow the navigation itself, so the started intent is taken from
        // the shadow and used to build the content screen by hand; getNextStartedActivity also
        // removes it from the queue.
        rows(list).get(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        PromotionsContentActivity content = Robolectric.buildActivity(PromotionsContentActivity.class, intent)
                .setup().get();
        // The toolbar title comes from the promotion carried in the intent and must match the
        // tapped first row.
        assertEquals("20% off colour prints", ((androidx.appcompat.widget.Toolbar) content.findViewById(R.id.toolbarView))
                .getTitle().toString());
        TextView body = content.findViewById(R.id.promotionContentTextView);
        // contains is used because the body may hold more than this sentence; the first argument
        // prints the whole body if the check fails.
        assertTrue(body.getText().toString(), body.getText().toString().contains("Print in colour at any printer and get 20% off."));

        // The locale changes after the English list has loaded, so a newly opened list must fetch
        // its titles again, in the same order.
        DoubleA.getInstance().setLocale("th");
        assertEquals(List.of("พิมพ์สีลด 20%", "ชวนเพื่อนรับเครดิตฟรี"), titles(openList()));
    }

    @Test
    public void listLoadWithoutANetworkStopsTheSpinner() throws Exception {
        // With the backend down the list request fails, and the spinner must still stop or await
        // never succeeds.
        stopBackend();
        PromotionListActivity list = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        await(() -> !swipe.isRefreshing());
    }

    @Test
    public void fullScreenPromotionIsSharedAsAPicture() throws Exception {
        // Fetches the home banners through the app's own ApiClient, outside any screen, so the
        // pager gets real backend promotions.
        ApiClient api = ServiceLocator.getInstance().getService(ApiClient.class);
        ArrayList<Promotion> banners = new ArrayList<>(api.getHomeBanners().execute().body().getPage());
        // Opens the pager at index 1; the two asserts then check that it holds both banners and
        // starts on the second.
        FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class,
                FullScreenActivity.create(RuntimeEnvironment.getApplication(), banners, 1)).setup().get();
        ViewPager2 pager = fullScreen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());

        // The shadow application grants both storage permissions with no prompt, before the share
        // is tried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a phone, the public picture folder sits in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Cleared again after the public picture folder changes, so FileProvider computes its
        // roots from the folder just set.
        forgetSharedFolders();
        // The picture is saved and the chooser started only later, hence the await.
        shadowOf(fullScreen).clickMenuItem(R.id.actionShare);
        await(() -> chooser(fullScreen) != null);
        // The chooser wraps the real send intent in its EXTRA_INTENT.
        Intent send = chooser(fullScreen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Shared as a content Uri that the receiving app may read, not as a file Uri.
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme together with the read-grant flag is what lets the receiving app open
        // the picture.
        assertEquals("content", picture.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading one byte through the app's ContentResolver shows that the Uri resolves to a
        // non-empty file; try-with-resources closes the stream.
        try (InputStream in = fullScreen.getContentResolver().openInputStream(picture)) {
            assertTrue(picture.toString(), in.read() != -1);
        }
    }

    @Test
    public void aPictureThatCannotLoadClosesTheLoadingDialog() throws Exception {
        // Parsed with Gson, so the promotion has only an id and an image path on the local backend
        // that is meant not to load.
        Promotion missing = new Gson().fromJson("{\"id\":\"gone\",\"image\":\"http://127.0.0.1:18080/api/v1/none.png\"}",
                Promotion.class);
        FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class,
                FullScreenActivity.create(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(missing)), 0)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(fullScreen).clickMenuItem(R.id.actionShare);
        // The latest dialog right after the click is the loading dialog that share opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog must close once the download fails, or the wait runs out.
        await(() -> !loading.isShowing());
    }

    /**
     * Waits for both rows, so callers never read the empty first layout.
     */
    private static PromotionListActivity openList() throws Exception {
        PromotionListActivity list = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
        await(() -> rows(list).size() == 2);
        return list;
    }

    /**
     * peek leaves the intent queued, so await can poll this repeatedly and the later read still
     * finds it; it returns null when nothing was started or the started intent is not a chooser.
     */
    private static Intent chooser(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            // Assumes every row has a titleTextView; a row without one throws
            // NullPointerException.
            titles.add(((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    private static List<View> rows(Activity activity) {
        return rows((RecyclerView) activity.findViewById(R.id.recyclerView));
    }
}
