/*
 * Shows the user's print tasks as a paged list that also refreshes on a swipe. fetchHistory loads
 * one page through the API client, using the id of the last item shown as the cursor, or null to
 * start over and clear the list. onNext and hasNext drive infinite scrolling from the
 * RecyclerPageView. The hasNext and loading flags make sure only one next-page request is made at
 * the end of the list. The list reloads on resume, on a swipe and on a PaymentSuccessEvent from
 * the bus. After each page, the number of paid, printable tasks is sent to the DashboardActivity
 * badge. Each row shows a task's state, price and printer, opens the printing or payment screen
 * depending on the state, and can offer a report action.
 */
package com.dravonex.fastprint.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.binaryfork.spanny.Spanny;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.event.PaymentSuccessEvent;
import com.dravonex.fastprint.framework.fragment.AbstractFragment;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.task.ProgressbarOwn;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.framework.utils.DocumentUtils;
import com.dravonex.fastprint.framework.view.ItemViewHolder;
import com.dravonex.fastprint.framework.widget.RecyclerPageView;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.data.printer.Tasks;
import com.dravonex.fastprint.payment.PaymentActivity;
import com.dravonex.fastprint.printer.PrintingActivity;
import com.dravonex.fastprint.report.ReportActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class HistoryFragment extends AbstractFragment implements RecyclerPageView.OnNextPageListener, SwipeRefreshLayout.OnRefreshListener, ProgressbarOwn, IScreenName {

    /**
     * The request now in flight, if any; it is replaced on every fetch and handed to
     * CallUtils.cancel before replacement and in onDestroy.
     */
    private Call<Tasks> loadTask;

    private HistoryAdapter adapter;

    private RecyclerPageView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True when the last page that loaded was full, which means more pages may exist.
     */
    private boolean hasNext;

    /**
     * True while a page request is running, so the list does not ask for another page before it
     * ends.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_history, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subscribes to bus events such as PaymentSuccessEvent; onDestroyView unregisters to keep
        // the calls paired.
        getBus().register(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setOnNextPageListener(this);

        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        // First load with a null cursor; on first display onResume then runs refresh, which starts
        // a new request that replaces this one.
        fetchHistory(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Loads one page of tasks; a null id means the first page and empties the list, and any other
     * id is the last shown task's id, used as the cursor for the next page.
     */
    private void fetchHistory(String id) {
        if (id == null) {
            adapter.clear();
        }

        loading = true;

        CallUtils.cancel(loadTask);

        loadTask = getApiClient().getTasks(id);

        loadTask.enqueue(new ProgressCallback<Tasks>(getContext(), this) {

            @Override
            public void onSuccess(Tasks result) {
                // A response without a page adds nothing and sets hasNext to false.
                if (result.getPage() != null) {
                    adapter.addAll(result.getPage());
                }

                // Runs after the new page is added, so the badge count includes it.
                updateNotification();

                // A page of 20 or more tasks may have more after it, so hasNext becomes true; a
                // page of, say, 7 ends the paging.
                hasNext = result.getPage() != null && result.getPage().size() >= 20;
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // On an error hasNext keeps its old value, so a later scroll to the end can try
                // the same page again.
                loading = false;
            }
        });
    }

    private void updateNotification() {
        // The badge is only updated when the host activity is a DashboardActivity.
        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity)getActivity()).setHistoryNotification(adapter.getReadyForPrint());
        }
    }

    private void refresh() {
        adapter.clear();
        fetchHistory(null);
    }

    @Subscribe
    public void paymentSuccessHandler(PaymentSuccessEvent event) {
        refresh();
    }

    @Override
    public void onDestroy() {
        CallUtils.cancel(loadTask);
        super.onDestroy();
    }

    @Override
    public void onNext() {
        // Uses the last loaded task's id as the cursor; an empty list never asks for more pages.
        if (adapter.getItemCount() > 0) {
            fetchHistory(adapter.getItem(adapter.getItemCount() - 1).getId());
        }
    }

    @Override
    public boolean hasNext(int position) {
        // The next page loads only when the row bound is the last row, more pages may exist and no
        // request is running. For example, with 40 rows that means position 39.
        return hasNext && position == adapter.getItemCount() - 1 && !loading;
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Holds the tasks from every page loaded so far, in order; addAll appends and clear empties,
     * and both redraw the whole list.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        private List<Task> items = new ArrayList<>();

        public void addAll(List<Task> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void clear() {
            this.items.clear();
            notifyDataSetChanged();
        }

        /**
         * Counts tasks that are paid and can still be printed; this number is the
         * DashboardActivity history badge.
         */
        public int getReadyForPrint() {
            int count = 0;
            for (Task task : items) {
                if (task.getState().equals("paid") && task.printAvailable()) {
                    count++;
                }
            }
            return count;
        }

        Task getItem(int position) {
            return items.get(position);
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_task, parent, false));
        }

        @Override
        public void onBindViewHolder(TaskViewHolder viewHolder, int position) {
            viewHolder.bindData(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * These hooks belong to the ProgressbarOwn interface that fetchHistory passes to
     * ProgressCallback, and they show the request as the swipe-refresh spinner.
     */
    @Override
    public void onShowProgress() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onHideProgress() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public String getScreen() {
        return "history";
    }

    /**
     * Binds one task row. The click listeners are created once per holder and read the task field
     * when clicked, so a recycled row acts on whatever task it shows now.
     */
    private class TaskViewHolder extends ItemViewHolder {

        private final TextView taskNameView;

        private final TextView createTimeView;

        private final TextView statusTextView;

        private final TextView priceView;

        private final ImageView imageView;

        private final TextView printerLocationView;

        private final View actionIconView;

        /**
         * The task bound last; the row and menu listeners use it at click time.
         */
        private Task task;

        /**
         * Created on the first report tap and then kept for this holder.
         */
        private PopupMenu popupMenu;

        TaskViewHolder(View view) {
            super(view);
            taskNameView = view.findViewById(R.id.taskNameView);
            createTimeView = view.findViewById(R.id.createTimeView);
            statusTextView = view.findViewById(R.id.statusTextView);
            imageView = view.findViewById(R.id.imageView);
            priceView = view.findViewById(R.id.priceView);
            printerLocationView = view.findViewById(R.id.printerLocationView);
            actionIconView = view.findViewById(R.id.actionIconView);

            actionIconView.setOnClickListener(new OnMoreIconClickListener());
            view.setOnClickListener(new OnTaskItemClickListener());
        }

        public void bindData(Task task) {
            this.task = task;

            taskNameView.setText(task.getOriFilename());
            createTimeView.setText(DateFormatUtils.format(task.getUpdatedAt()));

            if (task.getPrinter() != null) {
                printerLocationView.setVisibility(View.VISIBLE);
                printerLocationView.setText(task.getPrinter().getName());
            } else {
                // INVISIBLE, unlike GONE, keeps the location's space so rows with and without a
                // printer keep the same layout.
                printerLocationView.setVisibility(View.INVISIBLE);
            }

            // The formatted price is drawn in the greenBlue color after the history price prefix.
            String priceString = getContext().getString(R.string.common_price_format, this.task.getPayAmount());

            priceView.setText(new Spanny(getString(R.string.history_price_prefix))
                    .append(" ")
                    .append(priceString, new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.greenBlue))));


            // The more-actions icon only appears for printed or failed tasks.
            if (task.getState().equals("printed") || task.getState().equals("failed")) {
                actionIconView.setVisibility(View.VISIBLE);
            } else {
                actionIconView.setVisibility(View.GONE);
            }

            // Each known state shows a localized label in the color from getStateColor; paid tasks
            // are further split into printable and expired.
            switch (this.task.getState()) {
                case "paying":
                    statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                            .append(" ")
                            .append(getString(R.string.history_state_unpaid), new ForegroundColorSpan(getStateColor(this.task.getState()))));
                    break;
                case "queue":
                    statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                            .append(" ")
                            .append(getString(R.string.history_state_queue), new ForegroundColorSpan(getStateColor(this.task.getState()))));
                    break;
                case "printing":
                    statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                            .append(" ")
                            .append(getString(R.string.history_state_printing), new ForegroundColorSpan(getStateColor(this.task.getState()))));
                    break;
                case "printed":
                    statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                            .append(" ")
                            .append(getString(R.string.history_state_printed), new ForegroundColorSpan(getStateColor(this.task.getState()))));
                    break;
                case "paid":
                    if (this.task.printAvailable()) {
                        String toPrint = getString(R.string.history_state_paid);

                        // When the task has a canPrintAt date, a second line tells the user the
                        // print is available within that date.
                        if (this.task.getCanPrintAt() != null) {
                            toPrint += "\n" + getString(R.string.history_print_available_within, DateFormatUtils.formatDate(task.getCanPrintAt()));
                        }

                        statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                                .append(" ")
                                .append(toPrint, new ForegroundColorSpan(getStateColor(this.task.getState()))));
                    } else {
                        // A paid task that can no longer be printed is labeled expired, in the
                        // green color rather than the paid yellow.
                        statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                                .append(" ")
                                .append(getString(R.string.history_state_expired), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green))));
                    }
                    break;
                case "reported":
                    statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                            .append(" ")
                            .append(getString(R.string.history_state_reported), new ForegroundColorSpan(getStateColor(this.task.getState()))));
                    break;
                case "refunded":
                    statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                            .append(" ")
                            .append(getString(R.string.history_state_refunded), new ForegroundColorSpan(getStateColor(this.task.getState()))));
                    break;
                default:
                    // An unknown state, such as created or failed, is shown as its raw state text
                    // in a secondary color.
                    statusTextView.setText(new Spanny(getString(R.string.history_status_prefix))
                            .append(" ")
                            .append(this.task.getState(), new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.doubleASecondary))));
                    break;
            }

            // File types 7 and 8 get the presentation icon, everything else the document icon
            switch (DocumentUtils.getFileType(task.getOriFilename())) {
                case DocumentUtils.TYPE_JPEG:
                case DocumentUtils.TYPE_PNG:
                    imageView.setImageResource(R.drawable.ic_presentation);
                    break;
                default:
                    imageView.setImageResource(R.drawable.ic_doc);
            }
        }

        /**
         * Only paid, paying and printed get their own color; queue, printing, reported, refunded
         * and any other state use the primary text color.
         */
        private int getStateColor(String state) {
            switch (state) {
                case "paid":
                    return ContextCompat.getColor(getContext(), R.color.yellow);
                case "paying":
                    return ContextCompat.getColor(getContext(), R.color.blue);
                case "printed":
                    return ContextCompat.getColor(getContext(), R.color.green);
                default:
                    return ContextCompat.getColor(getContext(), R.color.textPrimary);
            }
        }

        private class OnMoreIconClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Tasks that can be reported get the report popup; any other task shows the refund
                // alert dialog instead.
                if (task.isCanReport()) {
                    getTracker().trackEvent("ui_action", "click", "action_history_button");
                    getPopupMenuCompat(view).show();
                } else {
                    new MaterialAlertDialogBuilder(view.getContext())
                            .setTitle(R.string.refund_alert)
                            .setPositiveButton(R.string.common_ok, (dialog,position) -> dialog.dismiss())
                            .show();
                }
            }
        }

        private class OnPopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.actionReport) {
                    getTracker().trackEvent("ui_action", "click", "report_history_button");
                    startActivity(ReportActivity.create(getContext(), task));
                }
                // Returns false after handling the report item, which tells the menu the click was
                // not consumed.
                return false;
            }
        }

        private PopupMenu getPopupMenuCompat(View view) {
            // The popup is anchored to the view from the first click, which for this holder is
            // always its own action icon.
            if (popupMenu == null) {
                popupMenu = new PopupMenu(getContext(), view);
                popupMenu.inflate(R.menu.menu_history_report);
                popupMenu.setOnMenuItemClickListener(new OnPopupMenuItemClickListener());
            }
            return popupMenu;
        }

        private class OnTaskItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // A row tap in the queue, printing or printed state opens the printing screen;
                // paid does the same only while the task can still be printed. Created opens
                // payment, and every other state does nothing.
                switch (task.getState()) {
                    case "queue":
                    case "printing":
                    case "printed":
                        openQRCodeActivity(task);
                        break;
                    case "paid":
                        if (task.printAvailable()) {
                            openQRCodeActivity(task);
                        }
                        break;
                    case "created":
                        openPaymentActivity(task);
                        break;
                }
            }
        }

        private void openPaymentActivity(Task task) {
            startActivity(PaymentActivity.create(getContext(), task));
        }

        private void openQRCodeActivity(Task task) {
            Intent intent = PrintingActivity.create(getContext(), task.getId());
            // Request code 301 is matched in onActivityResult to react when the printing screen
            // returns.
            startActivityForResult(intent, 301);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the printing screen returns RESULT_OK, the dashboard switches to its first page.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            DashboardActivity activity = ((DashboardActivity)getActivity());
            if (activity != null) {
                activity.setCurrentPage(0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the bus registration made in onActivityCreated, so no events reach this fragment
        // after its view is gone.
        getBus().unregister(this);
        super.onDestroyView();
    }
}
