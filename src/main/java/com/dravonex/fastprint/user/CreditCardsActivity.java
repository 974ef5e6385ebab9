/*
 * Paged list of the user's saved credit cards, with pull-to-refresh and deletion. The first page
 * is fetched with a null cursor; each later page passes the id of the last card held by the
 * adapter, and results are appended. RecyclerPageView asks hasNext while the list scrolls and
 * calls onNext to load more. The loading flag stops a second page request from starting while one
 * is in flight. Deleting a card first asks for confirmation in a dialog that is built once and
 * reused, then removes the card from the adapter after the server succeeds.
 */
package com.dravonex.fastprint.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.CreditCardUtils;
import com.dravonex.fastprint.framework.view.ItemViewHolder;
import com.dravonex.fastprint.framework.view.SimpleNegativeClickListener;
import com.dravonex.fastprint.framework.widget.RecyclerPageView;
import com.dravonex.fastprint.models.data.Status;
import com.dravonex.fastprint.models.data.creditcard.CreditCard;
import com.dravonex.fastprint.models.data.creditcard.CreditCards;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CreditCardsActivity extends AbstractProgressActivity implements RecyclerPageView.OnNextPageListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerPageView recyclerPageView;
    private LinearLayout noContentFoundView;

    private CreditCardAdapter adapter;
    /**
     * Set to true when a fetch starts and back to false on success or error; hasNext reads it so
     * that pages are not requested twice.
     */
    private boolean loading;
    private AlertDialog removeDialog;
    /**
     * Card picked for deletion, read by the shared dialog's OK button when it is clicked rather
     * than captured when the dialog is built.
     */
    private CreditCard toBeRemoveCard;

    private Call creditCardsTask;
    private Call deleteCardTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_credit_card);
        Toolbar toolbar = findViewById(R.id.toolbarView);
        setSupportActionBar(toolbar);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerPageView = findViewById(R.id.recyclerView);
        noContentFoundView = findViewById(R.id.noContentView);

        adapter = new CreditCardAdapter();
        recyclerPageView.setAdapter(adapter);
        recyclerPageView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerPageView.setOnNextPageListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        noContentFoundView.setVisibility(View.GONE);

        fetchCreditCards(null);
    }

    @Override
    protected String getScreenName() {
        return "credit_cards";
    }

    /**
     * A null lastId asks for the first page; any other value asks for the cards after that id.
     * Each result is appended, so a refresh must clear the adapter first or the same cards would
     * be listed twice.
     */
    private void fetchCreditCards(final String lastId) {
        loading = true;
        creditCardsTask = getApiClient().getCreditCards(lastId);
        creditCardsTask.enqueue(new ProgressCallback<CreditCards>(getContext(), this) {
            @Override
            public void onSuccess(CreditCards creditCards) {
                // Also stops the swipe spinner, so a pull-to-refresh ends once its first page
                // arrives.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                adapter.addAll(creditCards.getPage());
                showNoContentViewIfNeeded(lastId);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                loading = false;
            }
        });
    }

    /**
     * Clearing before fetching with a null cursor lets showNoContentViewIfNeeded detect an empty
     * account when the new first page returns nothing.
     */
    private void refresh() {
        adapter.clear();
        fetchCreditCards(null);
    }

    private void showNoContentViewIfNeeded(String lastId) {
        // Only the first page can tell that the list is empty
        boolean emptyResult = lastId == null && adapter.getItemCount() == 0;
        if (emptyResult) {
            noContentFoundView.setVisibility(View.VISIBLE);
        } else {
            noContentFoundView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onNext() {
        // With no items there is no cursor to page from, so nothing is fetched.
        if (adapter.getItemCount() > 0) {
            CreditCard lastItem = adapter.getItem(adapter.getItemCount() - 1);
            fetchCreditCards(lastItem.getId());
        }
    }

    @Override
    public boolean hasNext(int firstVisibleItem) {
        // Allows a new page only when the first visible item is exactly the second-to-last item
        // and no fetch is running. For example, with 10 cards a first visible item of 8 triggers
        // loading, while 7 or 9 does not. With one card the target index is -1.
        return !(firstVisibleItem != adapter.getItemCount() - 2 || loading);
    }

    /**
     * The card leaves the list only after the server reports success, and the list is not fetched
     * again afterwards.
     */
    private void deleteCard(CreditCard creditCard) {
        deleteCardTask = getApiClient().deleteCreditCards(creditCard.getId());
        deleteCardTask.enqueue(new ProgressCallback<Status>(getContext(), this) {
            @Override
            public void onSuccess(Status results) {
                adapter.remove(creditCard);
            }
        });
    }

    private class CreditCardAdapter extends RecyclerView.Adapter<CreditCardViewHolder> {

        private List<CreditCard> items;

        private CreditCardAdapter() {
            this.items = new ArrayList<>();
        }

        @Override
        public CreditCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CreditCardViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_credit_card, parent, false));
        }

        @Override
        public void onBindViewHolder(CreditCardViewHolder holder, int position) {
            holder.bindData(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addAll(List<CreditCard> creditCards) {
            this.items.addAll(creditCards);
            notifyDataSetChanged();
        }

        public void clear() {
            this.items.clear();
            notifyDataSetChanged();
        }

        public CreditCard getItem(int position) {
            return items.get(position);
        }

        /**
         * List.remove matches by equals and removes only the first match; a full
         * notifyDataSetChanged redraws every row.
         */
        public void remove(CreditCard creditCard) {
            this.items.remove(creditCard);
            notifyDataSetChanged();
        }
    }

    private class CreditCardViewHolder extends ItemViewHolder {

        private final TextView cardNameTextView;
        private final TextView cardBrandTextView;
        private final ImageView cardImageView;
        private CreditCard item;

        private CreditCardViewHolder(View itemView) {
            super(itemView);
            cardNameTextView = findViewById(R.id.cardNameTextView);
            cardBrandTextView = findViewById(R.id.cardBrandTextView);
            cardImageView = findViewById(R.id.cardImageView);
            findViewById(R.id.deleteCardView).setOnClickListener(new OnDeleteCardClickListener());
        }

        /**
         * Keeps the bound card so the delete button in this row acts on whatever card the recycled
         * view currently shows.
         */
        public void bindData(CreditCard data) {
            item = data;
            cardNameTextView.setText(data.getDigits());
            cardBrandTextView.setText(data.getBrand());

            // A result of -1 means no logo exists for the brand, so the brand name is shown as
            // text instead of an image.
            if (CreditCardUtils.getCardResource(data.getBrand()) != -1) {
                cardBrandTextView.setVisibility(View.GONE);
                cardImageView.setVisibility(View.VISIBLE);
                cardImageView.setImageResource(CreditCardUtils.getCardResource(data.getBrand()));
            } else {
                cardBrandTextView.setText(data.getBrand());
                cardBrandTextView.setVisibility(View.VISIBLE);
                cardImageView.setVisibility(View.GONE);
            }
        }

        private class OnDeleteCardClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                getTracker().trackEvent("ui_action", "click", "delete_card_button");
                toBeRemoveCard = item;
                getRemoveDialog().show();
            }
        }
    }

    /**
     * Built lazily on first use and then kept for later deletes. Its OK button deletes
     * toBeRemoveCard, which each delete tap sets just before showing the dialog, so every
     * confirmation targets the most recently tapped card.
     */
    private AlertDialog getRemoveDialog() {
        if (removeDialog == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
            builder.setTitle(R.string.credit_card_remove_title);
            builder.setNegativeButton(R.string.common_cancel, new SimpleNegativeClickListener());
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteCard(toBeRemoveCard);
                    dialog.dismiss();
                }
            });
            removeDialog = builder.create();
        }
        return removeDialog;
    }

    @Override
    protected void onDestroy() {
        // Cancels both the page fetch and any pending delete so their callbacks cannot touch the
        // adapter or views after destroy.
        CallUtils.cancel(creditCardsTask, deleteCardTask);
        super.onDestroy();
    }
}
