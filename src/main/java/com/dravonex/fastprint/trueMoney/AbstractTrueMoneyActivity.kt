package com.dravonex.fastprint.trueMoney

import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Base of the TrueMoney wallet screens (phone number step and OTP step). It is the ProgressbarOwn
 * of their requests, so each layout holds a progressView, and shows the wallet's messages in a
 * dialog.
 */
abstract class AbstractTrueMoneyActivity : AbstractProgressActivity() {

    /**
     * A null message shows an empty dialog, which the OK button closes.
     */
    fun showMessageDialog(message: String?) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(R.string.common_ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
