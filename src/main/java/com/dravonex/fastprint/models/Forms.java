/*
 * Typed page of Form items over BasePage's list holder.
 */
package com.dravonex.fastprint.models;

import com.dravonex.fastprint.models.data.BasePage;

public class Forms extends BasePage<Form> {
}
