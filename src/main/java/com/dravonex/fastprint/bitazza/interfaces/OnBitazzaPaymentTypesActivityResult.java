/*
 * Callback through which a selected BitazzaPaymentType is handed back to its caller.
 */
package com.dravonex.fastprint.bitazza.interfaces;

import com.dravonex.fastprint.models.BitazzaPaymentType;

public interface OnBitazzaPaymentTypesActivityResult
{
    void onSelectBitazzaPaymentType(BitazzaPaymentType paymentType);
}
