/*
 * Two callbacks that report a payment code or a cancelled payment.
 */
package com.dravonex.fastprint.trueMoney;

public interface OnTrueMoneyPaymentActivityResult {
    void onGotPaymentCode(String paymentCode);
    void onCancel();
}
