/*
 * Typed page of UserWalletPackage items over BasePage's list holder.
 */
package com.dravonex.fastprint.models;

import com.dravonex.fastprint.models.data.BasePage;

public final class UserWalletPackages extends BasePage<UserWalletPackage> {

}
