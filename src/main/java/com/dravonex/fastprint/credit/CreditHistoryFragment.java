/*
 * Paged list of credit history entries of one type, read from the fragment arguments. The first
 * page loads once the activity is created. Later pages load when RecyclerPageView reports the last
 * row through hasNext and onNext. Each request uses the id of the last loaded item as the cursor.
 * A loading flag set around each request stops a second page request while one is in flight.
 */
package com.dravonex.fastprint.credit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.fragment.AbstractFragment;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.framework.widget.RecyclerPageView;
import com.dravonex.fastprint.models.data.credit.Credit;
import com.dravonex.fastprint.models.data.credit.Credits;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CreditHistoryFragment extends AbstractFragment implements RecyclerPageView.OnNextPageListener
{
    private CreditHistoryAdapter adapter = new CreditHistoryAdapter();
    /**
     * The request in flight, cancelled before a new one starts so an older response cannot append
     * rows out of order.
     */
    private Call creditsCall;
    /**
     * History type sent to the API, taken from the "extra-credit" argument.
     */
    private int type;
    /**
     * True from the start of a request until its success or error callback runs; hasNext returns
     * false while set.
     */
    private boolean loading = false;

    /**
     * Stores the type in the arguments bundle under "extra-credit", which onActivityCreated reads
     * back.
     */
    public static CreditHistoryFragment newInstance(int type)
    {
        CreditHistoryFragment fragment = new CreditHistoryFragment();

        Bundle args = new Bundle();
        args.putInt("extra-credit", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_credit_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The type must be read before fetchData, which sends it with the request.
        type = getArguments().getInt("extra-credit");

        RecyclerPageView recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnNextPageListener(this);
        fetchData(null);
    }

    /**
     * A null cursor means a fresh first page, so existing rows are cleared; any other cursor
     * appends the response after the current rows.
     */
    private void fetchData(String cursor)
    {
        if (cursor == null)
        {
            adapter.clear();
        }

        loading = true;
        CallUtils.cancel(creditsCall);
        creditsCall = getApiClient().getCreditHistory(type, cursor);
        creditsCall.enqueue(new ProgressCallback<Credits>(getActivity())
        {
            @Override
            public void onSuccess(Credits response)
            {
                adapter.addAll(response.getPage());
                loading = false;
            }

            @Override
            public void onError(Throwable t)
            {
                // A failed page can be asked for again when the last row comes into view.
                super.onError(t);
                loading = false;
            }
        });
    }

    @Override
    public void onNext()
    {
        // Uses the last loaded item's id as the cursor; hasNext only allows this with at least 20
        // items, so the list is never empty here.
        fetchData(adapter.items.get(adapter.items.size() - 1).getId());
    }

    @Override
    public boolean hasNext(int position)
    {
        // Next page only when idle, a full page was loaded and the last item is reached
        return !loading && (adapter.items.size() >= 20) && (position == adapter.items.size() - 1);
    }

    private class CreditHistoryAdapter extends RecyclerView.Adapter<CreditHistoryViewHolder>
    {
        private final List<Credit> items = new ArrayList<>();

        CreditHistoryAdapter()
        {
        }

        /**
         * notifyDataSetChanged rebinds every row, not only the appended ones.
         */
        void addAll(List<Credit> items)
        {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        void clear()
        {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public CreditHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return new CreditHistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_item_credit_history, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CreditHistoryViewHolder viewHolder, int position)
        {
            viewHolder.bindData(items.get(position));
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    private class CreditHistoryViewHolder extends RecyclerView.ViewHolder
    {
        private TextView fromTextView;
        private TextView creditTextView;
        private TextView dateTextView;

        CreditHistoryViewHolder(View itemView)
        {
            super(itemView);

            fromTextView = itemView.findViewById(R.id.fromTextView);
            creditTextView = itemView.findViewById(R.id.creditTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
        }

        /**
         * Fills the three rows from string resources: sender name, credit amount as text, and the
         * creation date formatted by DateFormatUtils.
         */
        public void bindData(Credit credit)
        {
            fromTextView.setText(itemView.getContext().getString(R.string.credit_history_sender, credit.getSenderName()));
            creditTextView.setText(itemView.getContext().getString(R.string.credit_history_credit, String.valueOf(credit.getCredit())));
            dateTextView.setText(itemView.getContext().getString(R.string.credit_history_date, DateFormatUtils.format(credit.getCreatedAt())));
        }
    }
}
