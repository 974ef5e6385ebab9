/*
 * Lets a signed-in user replace their registered phone number by typing a new one, confirming it
 * in a dialog, requesting an OTP for it and then verifying that OTP on a second screen. The
 * current number arrives as an intent extra built by create and is only displayed. Input must pass
 * a length check and then validate before it is rewritten from a leading-zero form into a "+66"
 * form. The flow runs submit click, confirmation dialog, requestOtp, openVerityOtp, and then
 * onActivityResult, which closes this screen with RESULT_OK only when verification succeeded. The
 * one network call in flight is kept in phoneNumberTask so it can be cancelled.
 */
package com.dravonex.fastprint.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityUpdatePhoneNumberBinding
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.framework.activity.interfaces.OnConfirmationDialogListener
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.framework.view.SimpleToolbarNavigationClickListener
import com.dravonex.fastprint.models.RequestUpdatePhoneNumberForm
import com.dravonex.fastprint.models.data.Status
import org.apache.commons.lang3.StringUtils
import pub.devrel.easypermissions.EasyPermissions
import retrofit2.Call

class UpdatePhoneNumberActivity : AbstractProgressActivity() {

    private lateinit var binding: ActivityUpdatePhoneNumberBinding
    private var phoneNumber: String? = null
    /**
     * Holds the latest change-number request so requestOtp can cancel a previous one and onDestroy
     * can cancel whatever is still running.
     */
    private var phoneNumberTask: Call<Status>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the caller passed no extra, in which case the current-number field is left
        // empty.
        phoneNumber = intent.getStringExtra(EXTRA_CURRENT_PHONE_NUMBER)
        binding = ActivityUpdatePhoneNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbarView.setNavigationOnClickListener(SimpleToolbarNavigationClickListener(this))
        setSupportActionBar(binding.toolbarView)

        // request SMS permissions if not granted yet
        if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS)) {
            // Requesting the permission does not block; the rest of onCreate runs whether or not
            // the user grants it.
            EasyPermissions.requestPermissions(this, "This app need access read sms permission", REQUEST_SMS_PERMISSION, android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS)
        }

        binding.currentPhoneNumberTextView.setText(phoneNumber)
        binding.submitView.setOnClickListener {
            validateAndOpenVerifyOTPIfNeeded()
        }
    }

    override fun getScreenName(): String {
        return "change_registration_phone"
    }

    private fun validateAndOpenVerifyOTPIfNeeded() {
        getTracker().trackEvent("ui_action", "click", "request_otp_button")
        val phoneNumberNoAreaCode = binding.phoneNumberView.text.toString()

        // The length counts characters, not digits, so "08123456ab" passes here and is rejected by
        // validate instead; "081234567" (9 characters) stops here with the fill-out message.
        if (phoneNumberNoAreaCode.length < 10) {
            showMessage(getString(R.string.fill_out_phone_number))
            return
        }

        if (this.validate()) {
            // Drops the leading zero and prefixes the country code, so "0812345678" becomes
            // "+66812345678".
            val phoneNumberWithCountryCode =
                "+66${phoneNumberNoAreaCode.subSequence(1, phoneNumberNoAreaCode.length)}"
            showConfirmationDialog(phoneNumberWithCountryCode)
        } else {
            showMessage("Wrong phone number format")
        }
    }

    private fun validate(): Boolean {
        val phone: String = binding.phoneNumberView.text.toString()
        // A leading '0' already implies non-empty, and isNumeric rejects signs, spaces and '+', so
        // only plain digit strings starting with zero pass.
        return phone.startsWith('0') && StringUtils.isNotEmpty(phone) && StringUtils.isNumeric(phone)
    }

    private fun requestOtp(phoneNumber: String) {
        // Cancelling first keeps a repeated confirmation from leaving two change requests running
        // at once.
        phoneNumberTask?.cancel()
        val request = RequestUpdatePhoneNumberForm(phoneNumber)
        phoneNumberTask = apiClient.requestChangePhoneNumber(request)
        // On success the verify screen is opened with the same "+66" number that was sent; on
        // error the exception's message is shown and the user stays on the form.
        phoneNumberTask?.enqueue(object : ProgressCallback<Status>(context, this) {
            override fun onSuccess(response: Status?) {
                openVerityOtp(phoneNumber)
            }

            override fun onError(error: Throwable?) {
                showMessage(error?.message)
            }

            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    /**
     * Returns the raw typed text, for example "0812345678", used both in the confirmation message
     * and as the display number on the verify screen.
     */
    private fun getPhoneNumberToDisplay(): String {
        return binding.phoneNumberView.text.toString()
    }

    /**
     * The phoneNumber argument is the "+66" form; the dialog shows the typed form, and choosing
     * the negative button does nothing, leaving the form open for edits.
     */
    private fun showConfirmationDialog(phoneNumber: String?) {
        showConfirmationDialog(null,
            getString(R.string.changed_phone_number_confirmation_message,
                getPhoneNumberToDisplay()), null, null, object : OnConfirmationDialogListener {
                override fun onSelectPositiveButton() {
                    requestOtp(phoneNumber.orEmpty())
                }

                override fun onSelectNegativeButton() {
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the verify screen closes this one; backing out of verification
        // leaves this form open so the user can try again.
        if (requestCode == REQUEST_VERIFY && resultCode == RESULT_OK) {
            handleVerifyOTPSuccess()
        }
    }

    private fun openVerityOtp(phoneNumberWithCountryCode: String?) {
        // No invite code is passed, so the verify screen's intent carries no invite-code extra.
        val intent = VerifyUpdatePhoneNumberOTPActivity.create(
            context,
            getPhoneNumberToDisplay(),
            phoneNumberWithCountryCode,
            null
        )
        startActivityForResult(intent, REQUEST_VERIFY)
    }

    private fun handleVerifyOTPSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        // Cancels the pending change request before the activity is torn down so its callback does
        // not run against a destroyed screen.
        CallUtils.cancel(phoneNumberTask)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_CURRENT_PHONE_NUMBER = "EXTRA_CURRENT_PHONE_NUMBER"
        const val REQUEST_VERIFY = 891
        const val REQUEST_SMS_PERMISSION = 890
        fun create(context: Context, currentPhoneNumber: String?): Intent {
            val intent = Intent(context, UpdatePhoneNumberActivity::class.java)
            intent.putExtra(EXTRA_CURRENT_PHONE_NUMBER, currentPhoneNumber)
            return intent
        }
    }
}
