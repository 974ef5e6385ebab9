/*
 * Collects a phone number and an optional six-character invite code, rewrites the number into
 * international form and requests an OTP through apiClient. When that request succeeds it starts
 * VerifyOtpActivity for result with request code 567. When that screen returns RESULT_OK, the User
 * passed in through create is marked verified, stored on the DoubleA singleton, and the dashboard
 * opens while this screen finishes. The pending OTP call is kept in phoneNumberTask so onDestroy
 * can cancel it. On creation it also parses a country-code JSON asset into countries and asks for
 * the SMS read and receive permissions if they are not held.
 */
package com.dravonex.fastprint.guest

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.DashboardActivity
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.models.Countries
import com.dravonex.fastprint.models.data.Status
import com.dravonex.fastprint.models.data.user.User
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets

import org.apache.commons.lang3.StringUtils

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call

class VerifyUserActivity : AbstractProgressActivity() {

    companion object {
        /**
         * Puts the user under "extra-user", the same key onCreate reads back with
         * getParcelableExtra, so the two keys must stay in step.
         */
        @JvmStatic
        fun create(context: Context, user: User): Intent {
            val intent = Intent(context, VerifyUserActivity::class.java)
            intent.putExtra("extra-user", user)
            return intent
        }
    }

    private lateinit var phoneNumberView: TextView
    private lateinit var inviteCodeTextView: TextView
    /**
     * Null when the launching intent carried no user; openDashboard dereferences it with !! and so
     * needs it set.
     */
    private var user: User? = null
    private var countries: Countries?= null

    /**
     * Each submit overwrites this with the newest OTP request; it is held only so onDestroy can
     * cancel it.
     */
    private var phoneNumberTask: Call<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        // If the asset cannot be read, loadJSONFromAsset returns null and countries stays null.
        loadJSONFromAsset()?.let {
            countries = Gson().fromJson(
                    it,
                    Countries::class.java
            )
        }
        user = intent.getParcelableExtra("extra-user")

        phoneNumberView = findViewById(R.id.phoneNumberView)
        inviteCodeTextView = findViewById(R.id.invite_code)
        findViewById<View>(R.id.panel_invite_code).setOnClickListener(onClickInvitationCodeListener)
        findViewById<View>(R.id.submitView).setOnClickListener(OnSubmitViewClickListener())

        // hasPermissions is true only when both permissions are granted, so missing either one
        // triggers the request, which uses request code 577.
        if (!EasyPermissions.hasPermissions(
                getContext(),
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
            )
        ) {
            EasyPermissions.requestPermissions(
                this,
                "This app need access read sms permission",
                577,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
            )
        }
    }

    override fun getScreenName(): String {
        return "verify_phone"
    }

    /**
     * Accepts only all-digit text that starts with 0, so "0812345678" passes, while "812345678" or
     * "08-1234-5678" fail; empty text already fails on startsWith.
     */
    private fun validate(): Boolean {
        val phoneNumber = phoneNumberView.text.toString()
        return phoneNumber.startsWith('0') && StringUtils.isNotEmpty(phoneNumber) && StringUtils.isNumeric(
            phoneNumber
        )
    }

    private fun requestOtp(phoneNumberWithCountryCode: String) {
        val call = apiClient.requestOtp(phoneNumberWithCountryCode)
        phoneNumberTask = call
        // Only success is handled here, and it moves straight on to the OTP screen with the
        // international number.
        call?.enqueue(object : ProgressCallback<Status>(context, this) {
            override fun onSuccess(data: Status) {
                openVerityOtp(phoneNumberWithCountryCode)
            }
        })
    }

    /**
     * 567 is the code openVerityOtp uses, so any other result, or a cancelled OTP screen, leaves
     * the user on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 567 && resultCode == Activity.RESULT_OK) {
            openDashboard()
        }
    }

    /**
     * Saves the local number with its leading 0, not the +66 form, as the user's phoneNumber. It
     * then sets RESULT_OK for whoever started this screen and finishes it.
     */
    private fun openDashboard() {
        user!!.isVerified = true
        user!!.phoneNumber = phoneNumberView.text.toString()
        DoubleA.getInstance().user = user
        setResult(Activity.RESULT_OK)
        startActivity(Intent(context, DashboardActivity::class.java))
        finish()
    }

    /**
     * Passes both the local and the international number, plus the current invite code text, which
     * may be empty.
     */
    private fun openVerityOtp(phoneNumberWithCountryCode: String) {
        startActivityForResult(
                VerifyOtpActivity.create(
                        context,
                        phoneNumberView.text.toString(),
                        phoneNumberWithCountryCode,
                        inviteCodeTextView.text.toString()
                ), 567
        )
    }

    /**
     * Cancels the pending OTP request before the activity is torn down; phoneNumberTask is null if
     * no submit happened.
     */
    override fun onDestroy() {
        CallUtils.cancel(phoneNumberTask)
        super.onDestroy()
    }

    private inner class OnSubmitViewClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            tracker.trackEvent("ui_action", "click", "request_otp_button")
            val phoneNumber = phoneNumberView.text.toString()
            // Input shorter than ten characters, such as "081234567", gets the fill-out message;
            // only ten or more characters reach the format check.
            if (phoneNumber.length < 10) {
                showMessage(getString(R.string.fill_out_phone_number))
                return
            }
            // For example, "0812345678" becomes "+66812345678" and is sent to requestOtp.
            if (validate()) {
                // Replace the leading 0 with the +66 country code
                val completePhoneNumber = phoneNumber.replaceRange(0, 1, "+66")
                requestOtp(completePhoneNumber)
            } else {
                Toast.makeText(context, "Wrong phone number format", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8. On
     * IOException it prints the stack trace and returns null.
     */
    private fun loadJSONFromAsset(): String? {
        return try {
            val inputStream: InputStream = assets.open("country_code.json")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, StandardCharsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }

    private val onClickInvitationCodeListener = View.OnClickListener {
        val builder = MaterialAlertDialogBuilder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.layout_dialog_invite_code, null)
        builder.setView(view)
        builder.setTitle(R.string.verify_enter_invite_code_title)
        val editText = view.findViewById<EditText>(R.id.edittext)
        // Copies the existing filters into an array one slot longer, so AllCaps is appended and
        // any filters already set are kept.
        val filters = editText.filters.copyOf(editText.filters.size + 1)
        filters[filters.size - 1] = InputFilter.AllCaps()
        editText.filters = filters
        editText.hint = "CODE"
        // Pre-fills the dialog with the current code; OK writes the edited text back to
        // inviteCodeTextView, and Cancel leaves it unchanged.
        editText.setText(inviteCodeTextView.text)
        builder.setPositiveButton(
            R.string.button_ok
        ) { _, _ -> inviteCodeTextView.text = editText.text.toString() }

        builder.setNegativeButton(R.string.common_cancel, null)
        val dialog = builder.create()
        dialog.show()
        val okayButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // getButton only returns the button after show(). Because the listener is added after
        // setText, even a pre-filled six-character code keeps OK disabled until the text is
        // edited.
        okayButton?.isEnabled = false
        // The OK button is only enabled for a 6-character code
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // For example, "ABC12" keeps OK disabled, while "ABC123" enables it.
            override fun afterTextChanged(s: Editable?) {
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton?.isEnabled = s != null && s.length == 6
            }
        })
    }
}
