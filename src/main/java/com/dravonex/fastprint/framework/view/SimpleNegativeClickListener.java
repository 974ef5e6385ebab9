package com.dravonex.fastprint.framework.view;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog.
 */
public class SimpleNegativeClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
