/*
 * Feeds a RecyclerView with payment method rows, and keeps the item list, a credit amount, the
 * selected gateway string and one click listener for all rows. addAll and the setters change the
 * stored state and then call notifyDataSetChanged, so every row rebinds with the new values.
 */
package com.dravonex.fastprint.payment.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.models.PaymentMethodItem;
import com.dravonex.fastprint.payment.interfaces.OnPaymentMethodItemListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter {

    private List<PaymentMethodItem> items = new ArrayList<>();
    private double credit = 0;
    private OnPaymentMethodItemListener listener;
    private String paymentGateWay;

    public PaymentMethodAdapter() {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The untyped RecyclerView callback casts the holder and hands it to the typed overload
        // below. The cast holds because onCreateViewHolder only ever creates
        // PaymentMethodViewItemHolder.
        onBindViewHolder((PaymentMethodViewItemHolder) holder, position);
    }

    public void setPaymentGateWay(String paymentGateWay) {
        this.paymentGateWay = paymentGateWay;
        notifyDataSetChanged();
    }

    public void setOnPaymentMethodItemListener(OnPaymentMethodItemListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without clearing or filtering duplicates, so passing the same list twice shows each
     * method twice.
     */
    public void addAll(List<PaymentMethodItem> list) {
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public void setCredit(double credit) {
        this.credit = credit;
        notifyDataSetChanged();
    }

    @Override
    public PaymentMethodViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured when the holder is created, so call
        // setOnPaymentMethodItemListener before the first rows are created.
        return new PaymentMethodViewItemHolder(parent,listener);
    }

    /**
     * bindData must run first because setCredit and setPaymentGateWay each redraw the row, and the
     * redraw reads the bound item.
     */
    public void onBindViewHolder(PaymentMethodViewItemHolder holder, int position) {
        holder.bindData(items.get(position));
        holder.setCredit(credit);
        holder.setPaymentGateWay(paymentGateWay);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
