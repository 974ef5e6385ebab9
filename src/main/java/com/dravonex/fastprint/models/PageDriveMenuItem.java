/*
 * Page of DriveMenuItem entries, built on the ArrayList-based Page rather than BasePage.
 */
package com.dravonex.fastprint.models;

public final class PageDriveMenuItem extends Page<DriveMenuItem> {
}
