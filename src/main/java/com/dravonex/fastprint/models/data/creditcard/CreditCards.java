/*
 * Typed page of CreditCard items over BasePage's list holder.
 */
package com.dravonex.fastprint.models.data.creditcard;

import com.dravonex.fastprint.models.data.BasePage;

public class CreditCards extends BasePage<CreditCard> {
}
