/*
 * Reuses the generic OTP screen from VerifyOtpActivity but points both of its network steps at the
 * change-phone-number endpoints. Requesting a code sends the country-coded number and, on success,
 * starts the resend countdown. Verifying sends only the entered code and, on success, calls
 * verifySuccess. Both steps report errors through showMessage with the exception's message. create
 * packs the display number, the country-coded number and an optional invite code into the intent.
 */
package com.dravonex.fastprint.user

import android.content.Context
import android.content.Intent
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.guest.VerifyOtpActivity
import com.dravonex.fastprint.models.RequestUpdatePhoneNumberForm
import com.dravonex.fastprint.models.VerifyOTPUpdatePhoneNumberForm
import com.dravonex.fastprint.models.data.Status

class VerifyUpdatePhoneNumberOTPActivity : VerifyOtpActivity() {

    override fun requestOTPCode() {
        // Sends the same form the previous screen used, so a resend issues a new change request
        // for the same number.
        val request = RequestUpdatePhoneNumberForm(phoneNumberWithCountryCode)
        requestOTPTask = apiClient.requestChangePhoneNumber(request)
        requestOTPTask?.enqueue(object : ProgressCallback<Status>(context, this) {
            override fun onSuccess(response: Status?) {
                startCountdown()
            }

            override fun onError(error: Throwable?) {
                showMessage(error?.message)
            }

            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    override fun verifyCode() {
        // Only the typed code goes to the server; the phone number is not part of this form.
        val request = VerifyOTPUpdatePhoneNumberForm(code.toString())
        // Cancels any earlier verify call so a second submit does not produce two verification
        // results.
        verifyCodeTask?.cancel()
        verifyCodeTask = apiClient.verifyChangePhoneNumber(request)
        verifyCodeTask?.enqueue(object : ProgressCallback<Status>(context, this) {

            override fun onSuccess(response: Status?) {
                verifySuccess()
            }

            override fun onError(error: Throwable?) {
                showMessage(error?.message)
            }

            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    companion object {
        fun create(
            context: Context?,
            phoneNumber: String?,
            phoneNumberWithCountryCode: String?,
            inviteCode: String?
        ): Intent {
            val intent = Intent(context, VerifyUpdatePhoneNumberOTPActivity::class.java)
            // The extra keys are written as literals here rather than shared constants.
            intent.putExtra("extra-phone-number", phoneNumber)
            intent.putExtra("EXTRA_PHONE_NUMBER_WITH_CT_CODE", phoneNumberWithCountryCode)
            // The invite-code extra is added only when non-null; UpdatePhoneNumberActivity passes
            // null, so it is omitted on that path.
            inviteCode?.let { intent.putExtra("extra-invite-code", it) }
            return intent
        }
    }
}
