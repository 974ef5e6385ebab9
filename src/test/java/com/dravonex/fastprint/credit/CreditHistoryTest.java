package com.dravonex.fastprint.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Account;
import backend.AccountRoutes;
import backend.BackendStandIn;

/** J14: the seeded user's credit history, in the invite tab and the top-up tab. */
public class CreditHistoryTest extends AppTestCase {

    /**
     * position is a child index, meaning the order of views currently laid out, not an adapter
     * position.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static RecyclerView listOfTab(CreditHistoryActivity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The page's view must already exist, or getView() returns null.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void bothTabsShowRowsWithDatesAndAmounts() throws Exception {
        // A friend verifies their phone number with the seeded user's invite code.
        String friend = "friend" + System.nanoTime() + "@example.com";
        // signUp leaves the friend signed in, so the OTP requests below run under the friend's
        // session.
        signUp(friend, "Nok", "password123");
        api().requestOtp("+66811112222").execute();
        api().verifyOtp(backend().account(friend).otp, BackendStandIn.DEMO_INVITE_CODE).execute();

        ApiClient api = ServiceLocator.getInstance().getService(ApiClient.class);
        // Signs back in synchronously as the seeded user, whose history the screen will load.
        SignInResponse response = api.loginWithEmail(BackendStandIn.DEMO_EMAIL, BackendStandIn.DEMO_PASSWORD, "android", "email").execute().body();
        DoubleA.getInstance().login(response);
        DoubleA.getInstance().setUser(response.getUser());

        CreditHistoryActivity screen = Robolectric.buildActivity(CreditHistoryActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("Invite friends", tabs.getTabAt(0).getText().toString());
        assertEquals("Top up", tabs.getTabAt(1).getText().toString());

        RecyclerView invites = listOfTab(screen, 0);
        // Three invite rows are expected: the new friend's 10-credit entry first, then the two
        // seeded entries.
        await(() -> invites.getChildCount() == 3);
        assertEquals("From Nok", row(invites, 0, R.id.fromTextView));
        assertEquals("+10.0 credit", row(invites, 0, R.id.creditTextView));
        assertEquals("From Malee", row(invites, 1, R.id.fromTextView));
        assertEquals("From Somchai", row(invites, 2, R.id.fromTextView));
        // The date is checked only against the pattern dd/dd/dddd dd:dd, not for a particular
        // value.
        assertTrue(row(invites, 0, R.id.dateTextView).matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}"));

        // The second tab is selected before its page is read.
        tabs.getTabAt(1).select();
        RecyclerView topUps = listOfTab(screen, 1);
        await(() -> topUps.getChildCount() == 3);
        assertEquals("From Counter top-up", row(topUps, 0, R.id.fromTextView));
        assertEquals("+20.0 credit", row(topUps, 0, R.id.creditTextView));
        assertEquals("From TrueMoney Wallet", row(topUps, 2, R.id.fromTextView));
        assertTrue(row(topUps, 2, R.id.dateTextView).matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}"));
    }

    @Test
    public void nextPageThatFailedIsAskedForAgain() throws Exception {
        Account account = signUp("credits" + System.nanoTime() + "@example.com", "Credit User", "password123");
        // 25 entries are more than the 20 the first load shows, so a next page exists.
        for (int i = 0; i < 25; i++) {
            AccountRoutes.addCreditHistory(account, AccountRoutes.CREDIT_TYPE_INVITE, "Friend " + i, 10);
        }
        CreditHistoryActivity screen = Robolectric.buildActivity(CreditHistoryActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        CreditHistoryFragment invites = (CreditHistoryFragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = invites.getView().findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 20);

        // The last row comes into view without a network: the next page fails.
        stopBackend();
        // Lays the list out 20000 px tall, so every row up to position 19 is bound, and the next
        // page is requested with no server running.
        rows(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects hasNext(19) to be false once the failed request is handled, and to turn
        // true again within await's ten seconds.
        assertFalse(invites.hasNext(19));
        await(() -> invites.hasNext(19));
    }
}
