/*
 * Typed page of Task items over BasePage's list holder.
 */
package com.dravonex.fastprint.models.data.printer;

import com.dravonex.fastprint.models.data.BasePage;

public class Tasks extends BasePage<Task> {
}
