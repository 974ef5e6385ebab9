package com.dravonex.fastprint.promotion;

import com.dravonex.fastprint.models.promotion.PromotionCode;

/**
 * Callback for the promotion code list: the chosen code (null when the selection was cleared), or
 * cancel.
 */
public interface OnPromotionsActivityResult {
    void onSelectPromotion(PromotionCode promotionCode);
    void onCancel();
}
