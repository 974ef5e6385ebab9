package com.dravonex.fastprint.models.promotion;

import com.dravonex.fastprint.models.Page;

/**
 * A Page of PromotionCode, built on Page rather than BasePage, so the list is an ArrayList.
 */
public final class PagePromotionCode extends Page<PromotionCode> {
}
