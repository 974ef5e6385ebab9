/*
 * Displays one payment method row: its title, its icon, and a selected state when the row's
 * gateway matches the chosen one. bindData, setCredit and setPaymentGateWay each store a value and
 * then redraw the whole row through updateUI. Because updateUI reads item, an item must be bound
 * before either setter is called. A tap hands the currently bound item to the listener.
 */
package com.dravonex.fastprint.payment.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.view.ItemViewHolder;
import com.dravonex.fastprint.models.PaymentMethodItem;
import com.dravonex.fastprint.payment.interfaces.OnPaymentMethodItemListener;

public class PaymentMethodViewItemHolder extends ItemViewHolder {

    private final TextView titleView;
    private final ImageView imageView;
    private PaymentMethodItem item;
    private double credit = 0;
    private final OnPaymentMethodItemListener listener;
    private String paymentGateWay;

    @Override
    public void bindData(Object o) {
        bindData((PaymentMethodItem) o);
    }

    public PaymentMethodViewItemHolder(ViewGroup parent, OnPaymentMethodItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_payment_method, parent, false));
        this.listener = listener;

        titleView = findViewById(R.id.textView);
        imageView = findViewById(R.id.imageView);
        // The lambda reads the item field when the tap happens, so it reports the item bound most
        // recently, not the one present at construction.
        itemView.setOnClickListener(view -> listener.onSelectPaymentItem(item));
    }

    public void bindData(PaymentMethodItem item) {
        this.item = item;
        updateUI();
    }

    public void setCredit(double credit) {
        this.credit = credit;
        updateUI();
    }

    public void setPaymentGateWay(String paymentGateWay) {
        this.paymentGateWay = paymentGateWay;
        updateUI();
    }

    private void updateUI() {
        // The title is built from both the credit passed in and the current user's wallet credit
        // read from DoubleA, so a user must already be present there.
        titleView.setText(item.getTitle(itemView.getContext(), credit, DoubleA.getInstance().getUser().getWalletCredit()));
        Bitmap bitmap = item.getIcon(itemView.getContext());
        // A null icon leaves the image view unchanged, so it keeps whatever image it showed
        // before.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        // With no gateway set, no row is selected. Otherwise the match is exact string equality,
        // so gateway "x" selects only rows whose item gateway is also "x".
        boolean isSelected = false;
        if (paymentGateWay != null)
            isSelected = paymentGateWay.equals(item.getPaymentGateWay());

        itemView.setSelected(isSelected);
    }
}
