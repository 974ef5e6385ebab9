package com.dravonex.fastprint.models.promotion;

import com.dravonex.fastprint.models.Page;

/**
 * A Page of HomePromotionItem, built on Page rather than BasePage, so the list is an ArrayList.
 */
public final class PageHomePromotion extends Page<HomePromotionItem> {
}
