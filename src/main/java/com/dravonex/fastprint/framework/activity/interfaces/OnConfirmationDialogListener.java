package com.dravonex.fastprint.framework.activity.interfaces;

public interface OnConfirmationDialogListener {
    void onSelectPositiveButton();

    void onSelectNegativeButton();
}
