package com.dravonex.fastprint.kPlus.interfaces;

/**
 * Callback for the K PLUS / PromptPay payment page: it reached its end point, or was cancelled.
 */
public interface OnKPlusPaymentActivityResult {
    void onPaymentSuccess();
    void onCancel();
}
