/*
 * Turns the verify response into the screen's outcome. A successful status with a non-empty
 * payment code sends that code back under CODE_EXTRA with RESULT_OK and closes the activity. Any
 * other response, including a null one, shows the status message in a dialog instead.
 */
package com.dravonex.fastprint.trueMoney

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.dravonex.fastprint.models.trueMoney.GetPaymentCodeResponse
import com.dravonex.fastprint.models.trueMoney.TrueProgressCallback
import com.dravonex.fastprint.trueMoney.TrueMoneyOTPPaymentActivity.Companion.CODE_EXTRA

class PerformVerifyCallback(private val activity: TrueMoneyOTPPaymentActivity, context: Context) : TrueProgressCallback<GetPaymentCodeResponse>(context, activity) {
    override fun onSuccess(response: GetPaymentCodeResponse?) {
        if (response?.status?.isSuccess == true && response.data?.paymentCode?.isNotEmpty() == true) {
            val intent = Intent()
            intent.putExtra(CODE_EXTRA, response.data?.paymentCode)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        } else {
            activity.showMessageDialog(response?.status?.message)
        }
    }

    /**
     * Hands the invalid-account case to the activity's register-or-retry dialog.
     */
    override fun onInvalidAccount() {
        activity.showInValidAccountDialog()
    }
}
