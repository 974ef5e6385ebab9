/*
 * Typed page of Credit items over BasePage's list holder.
 */
package com.dravonex.fastprint.models.data.credit;

import com.dravonex.fastprint.models.data.BasePage;

public class Credits extends BasePage<Credit> {
}
