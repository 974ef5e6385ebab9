/*
 * A page of Promotion items that adds no fields or behaviour to BasePage.
 */
package com.dravonex.fastprint.models.data.promotion;

import com.dravonex.fastprint.models.data.BasePage;

public class Promotions extends BasePage<Promotion> {

    public Promotions() {
    }
}
