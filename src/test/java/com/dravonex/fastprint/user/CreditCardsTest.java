/*
 * Checks the saved-cards screen against cards put straight into the account with
 * AccountRoutes.addCard. The first test waits for two rows, checks the masked number and brand
 * each shows, deletes the first after accepting the confirmation, and checks both the list and the
 * stored card ids. The second checks the empty state, then, with 14 cards, that scrolling to the
 * end of the first page of 10 loads the remaining 4.
 */
package com.dravonex.fastprint.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Account;
import backend.AccountRoutes;

/** J13: saved cards listed from the stand-in; delete after confirmation. */
public class CreditCardsTest extends AppTestCase {

    @Test
    public void cardsListedAndDeletedAfterConfirm() throws Exception {
        Account account = ProfileTest.signUp("cards" + System.nanoTime() + "@example.com");
        // addCard returns the new card's id, kept to prove later that this exact card was removed.
        String visa = AccountRoutes.addCard(account, "Visa", "1111");
        AccountRoutes.addCard(account, "Diners", "2222");

        CreditCardsActivity screen = Robolectric.buildActivity(CreditCardsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Cards load asynchronously, so the test waits until two row views are laid out.
        await(() -> list.getChildCount() == 2);
        // Rows are expected in the order the cards were added, Visa first.
        View visaRow = list.getChildAt(0);
        // Only the last four digits are shown, after three masked groups.
        assertEquals("**** **** **** 1111", ((TextView) visaRow.findViewById(R.id.cardNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, visaRow.findViewById(R.id.cardImageView).getVisibility());
        TextView dinersBrand = list.getChildAt(1).findViewById(R.id.cardBrandTextView);
        assertEquals(View.VISIBLE, dinersBrand.getVisibility());
        assertEquals("Diners", dinersBrand.getText().toString());

        // Deleting only asks first; the card goes only after the positive button is clicked.
        visaRow.findViewById(R.id.deleteCardView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals("**** **** **** 2222", ((TextView) list.getChildAt(0).findViewById(R.id.cardNameTextView)).getText().toString());
        // Reading the ids kept on the account shows the delete reached the store, not just the
        // adapter.
        List<String> left = AccountRoutes.cardIds(account);
        assertEquals(1, left.size());
        assertTrue(!left.contains(visa));
    }

    @Test
    public void scrollingLoadsNextPageAndEmptyListSaysSo() throws Exception {
        Account account = ProfileTest.signUp("cards" + System.nanoTime() + "@example.com");
        // Built before any card exists, so the first load is empty and the no-content view must
        // show.
        CreditCardsActivity empty = Robolectric.buildActivity(CreditCardsActivity.class).setup().get();
        await(() -> empty.findViewById(R.id.noContentView).getVisibility() == View.VISIBLE);

        for (int i = 0; i < 14; i++) {
            // "%04d" gives last-four digits "0000" to "0013", so each of the 14 cards is distinct.
            AccountRoutes.addCard(account, "Visa", String.format("%04d", i));
        }
        // A phone-sized screen, on which every row of the first page of 10 fits.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        CreditCardsActivity screen = Robolectric.buildActivity(CreditCardsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // At least 10 items means the first page has arrived.
        await(() -> list.getAdapter().getItemCount() >= 10);
        // Scrolling to the last loaded item, position 9 with 10 loaded, is expected to fetch the
        // next page, bringing the count to 14.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> list.getAdapter().getItemCount() == 14);
        assertEquals(View.GONE, screen.findViewById(R.id.noContentView).getVisibility());
    }
}
