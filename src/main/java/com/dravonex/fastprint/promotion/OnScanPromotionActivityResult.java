package com.dravonex.fastprint.promotion;

import com.dravonex.fastprint.models.promotion.PromotionCode;

/**
 * Callback for the promotion QR scanner: the code that was found, or cancel.
 */
public interface OnScanPromotionActivityResult {
    void didReceivePromotionCode(PromotionCode promotionCode);
    void onCancel();
}
