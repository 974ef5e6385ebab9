/*
 * Callback through which payment method rows report the item the user tapped.
 */
package com.dravonex.fastprint.payment.interfaces;

import com.dravonex.fastprint.models.PaymentMethodItem;

public interface OnPaymentMethodItemListener {

    void onSelectPaymentItem(PaymentMethodItem item);
}
