/*
 * Collects a one-time code through six single-character boxes, then posts it with the stored auth
 * data for verification and waits for a payment code. Typing a digit moves focus to the next box,
 * backspace walks back, and a fully numeric paste fills every box at once. Filling the last box or
 * pasting starts verification only when the terms checkbox is ticked. The isMannual flag marks
 * setText calls made by the code itself, so the shared TextWatcher ignores them and doesn't move
 * focus. Callers build the launch Intent with create and read the result through the companion
 * onActivityResult.
 */
package com.dravonex.fastprint.trueMoney

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Annotation
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityTrueMoneyOtppaymentBinding
import com.dravonex.fastprint.framework.widget.MonitoringEditText
import com.dravonex.fastprint.models.trueMoney.AuthResponse
import com.dravonex.fastprint.models.trueMoney.AuthVerifyForm
import com.dravonex.fastprint.models.trueMoney.GetPaymentCodeResponse
import com.dravonex.fastprint.models.trueMoney.TrueMoney
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import retrofit2.Call

class TrueMoneyOTPPaymentActivity : AbstractTrueMoneyActivity() {
    /**
     * Read from the launch Intent. Its otpRef and authCode go into the verify form, otpRef also
     * fills the reference label, and linkingAgreement backs the terms link.
     */
    private var authResponse: AuthResponse? = null
    private var phoneNumber: String? = null
    private var taskId: String? = null
    private var type: String? = null

    private lateinit var binding: ActivityTrueMoneyOtppaymentBinding

    /**
     * Index i holds the i-th digit of the code; focus movement, getOTP and setOTPManual all walk
     * this list in the same order.
     */
    private lateinit var editTexts: ArrayList<MonitoringEditText>
    /**
     * True only while manualSetOTPOnTextEdit is inside setText, so afterTextChanged can skip
     * changes the code made itself.
     */
    private var isMannual = false
    /**
     * Kept so a repeat submit cancels the previous request and onDestroy can cancel a pending one.
     */
    private var callVerify: Call<GetPaymentCodeResponse>? = null
    private var callPaymentCode: Call<*>? = null
    override fun getScreenName(): String = "trueMoneyOTP"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authResponse = intent.getParcelableExtra(AUTH_EXTRA)
        phoneNumber = intent.getStringExtra(PHONE_NUMBER_EXTRA)
        taskId = intent.getStringExtra(TASK_ID_EXTRA)
        type = intent.getStringExtra(TYPE_EXTRA)
        binding = ActivityTrueMoneyOtppaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before the first box is asked for focus, because editTexts is lateinit and is
        // filled here.
        setupEditText()
        setSupportActionBar(binding.toolbarView)
        editTexts.first().requestFocus()
        setupTerm()
        setupOTPRef()

        binding.submitTextView.setOnClickListener { performVerify() }
    }

    private fun setupEditText() {
        editTexts = ArrayList()
        //init all editText into array list
        editTexts.add(binding.otpEditText1)
        editTexts.add(binding.otpEditText2)
        editTexts.add(binding.otpEditText3)
        editTexts.add(binding.otpEditText4)
        editTexts.add(binding.otpEditText5)
        editTexts.add(binding.otpEditText6)
        for (text in editTexts) {
            // Limits each box to a single character.
            text.filters = arrayOf(InputFilter.LengthFilter(1))
            text.setOnMonitoringEditTextListener(object : MonitoringEditText.OnMonitoringEditTextListener {
                // Snapshot taken before a clipboard action, so a copy, a cut or a rejected paste
                // can put the earlier text back.
                private var textBeforUpdate = ""
                override fun onBeforUpdate(text: EditText?) {
                    textBeforUpdate = text?.text.toString()
                }

                override fun onTextCopy(text: EditText?) {
                    manualSetOTPOnTextEdit(text, textBeforUpdate)
                }

                override fun onTextPaste(text: EditText?) {
                    val pastedText = text?.text ?: return manualSetOTPOnTextEdit(text, textBeforUpdate)
                    // Accepted only when the box holds exactly as many digits as there are boxes.
                    // For example, "123456" fills all six boxes, while "12a456" or "12345"
                    // restores the earlier text.
                    if (!(pastedText.length == editTexts.size && pastedText.matches(Regex("[0-9]+")))) return manualSetOTPOnTextEdit(text, textBeforUpdate)
                    setOTPManual(pastedText.toString())
                }

                override fun onTextCut(text: EditText?) {
                    manualSetOTPOnTextEdit(text, textBeforUpdate)
                }
            })
            text.addTextChangedListener(getTextListener(text))
            // Gaining focus clears the box, so a new digit replaces the old one; clearing it
            // through manualSetOTPOnTextEdit keeps the watcher from moving focus.
            text.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) manualSetOTPOnTextEdit(text, "") }
        }
    }

    /**
     * otp must hold at least editTexts.size characters, or indexing throws. The paste
     * path checks the length first.
     */
    private fun setOTPManual(otp: String) {
        for (index in editTexts.indices) {
            val char = otp[index]
            manualSetOTPOnTextEdit(editTexts[index], char.toString())
        }
        // Drops focus from whichever box still holds it once the fill is done.
        val index = checkWhoHasFocus()
        if (index != -1) editTexts[index].clearFocus()
        performVerifyIfNeeded()
    }

    private fun performVerifyIfNeeded() {
        // Hides the keyboard before the checkbox test, so it closes even when verification doesn't
        // start.
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        if (binding.readTermCheckbox.isChecked) performVerify()
    }

    /**
     * Joins the boxes in order and skips empty ones. Boxes "1", "", "3" give "13", so a partly
     * filled code still passes the empty check in formInvalidMessage.
     */
    private fun getOTP(): String {
        var result = ""
        editTexts.forEach {
            val textEdited = it.text ?: return@forEach
            if (textEdited.isNotEmpty()) {
                textEdited.first()
                result += textEdited
            }
        }

        return result
    }

    /**
     * The TextWatcher runs during setText, so the flag has to be set before the call and cleared
     * after it.
     */
    private fun manualSetOTPOnTextEdit(editText: EditText?, text: String?) {
        isMannual = true
        editText?.setText(text)
        isMannual = false
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event?.keyCode ?: -1
        // Keys outside the KEYCODE_0..KEYCODE_DEL range go straight to the default handling;
        // inside it, only an ACTION_DOWN of DEL is handled here.
        if (keyCode !in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_DEL) return super.dispatchKeyEvent(event)
        if (event?.action == KeyEvent.ACTION_DOWN) {
            // Backspace clears the focused box, or moves back to the previous one when it is already empty
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                var index = checkWhoHasFocus()
                if (index == -1) return super.dispatchKeyEvent(event)
                val editText = editTexts[index]
                // Say focus is on box 3 and it is empty: focus moves to box 2 without clearing it.
                // From an empty first box the index drops to -1 and nothing happens.
                if (editText.text.toString().isEmpty()) {
                    index--
                    if (index >= 0) {
                        editTexts[index].requestFocus()
                    }
                } else manualSetOTPOnTextEdit(editText, "")
                // Returns without calling super, so the focused box never handles this DEL press
                // itself.
                return false
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun getTextListener(editText: EditText?): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Programmatic changes, such as clearing on focus or filling from a paste, must
                // not advance focus.
                if (isMannual) return

                val index = checkWhoHasFocus()
                // An emptied box, or a change while no box has focus, leaves focus where it is.
                if (editable == null || editable.isEmpty() || index == -1) return
                // The last box hands off to verification; any other box passes focus on, and the
                // next box's focus listener then clears it.
                if (index == editTexts.size - 1) performVerifyIfNeeded()
                else editTexts[index + 1].requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    /**
     * Index of the first box that has focus, or -1 when none does.
     */
    private fun checkWhoHasFocus(): Int {
        for (i in editTexts.indices) {
            val editText = editTexts[i]
            if (editText.hasFocus()) return i
        }
        return -1
    }

    private fun setupOTPRef() {
        val refTextView = binding.refTextView
        // Without a reference the label shows the prefix with an empty value.
        val otpRef = authResponse?.data?.otpRef ?: ""
        refTextView.text = getString(R.string.otp_ref_prefix, otpRef)
    }

    private fun setupTerm() {
        // The true_term resource must carry styling, since getText returns a SpannedString only
        // for styled strings; the annotation with value help_link marks the range to make
        // clickable.
        val text = getText(R.string.true_term) as SpannedString
        val span = SpannableString(text)
        val annotations = span.getSpans(0, text.length, Annotation::class.java)
        val linkSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A click does nothing until the auth data holds a linkingAgreement.
                val url = authResponse?.data?.linkingAgreement ?: return
                showURL(url)
            }
        }
        for (annotation in annotations) {
            if (annotation.value != "help_link") continue
            span.setSpan(linkSpan, text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), text.getSpanStart(annotation), text.getSpanEnd(annotation), 0)
            // Only the first help_link annotation is linked and coloured.
            break
        }
        binding.termTextView.run {
            this.text = span
            // A movement method is needed for the ClickableSpan to receive taps.
            this.movementMethod = SecureLinkMovementMethod
        }
    }

    /**
     * Checks run in order: an empty code is reported before an unticked checkbox, and null means
     * the form can be sent.
     */
    private fun formInvalidMessage(): String? {

        if (getOTP().isEmpty()) {
            return getString(R.string.please_input_otp)
        } else if (!binding.readTermCheckbox.isChecked) {
            return getString(R.string.please_accept_term)
        } else {
            return null
        }
    }


    private fun performVerify() {
        formInvalidMessage()?.let {
            showMessageDialog(it)
            return
        }

        val otpRef = authResponse?.data?.otpRef
        val otpCode = getOTP()
        val phoneNumber = this.phoneNumber
        val authCode = authResponse?.data?.authCode
        val form = AuthVerifyForm(otpRef = otpRef, otpCode = otpCode, phoneNumber = phoneNumber, authCode = authCode)
        // Only the latest verify request stays live; an earlier one still in flight is cancelled
        // first.
        callVerify?.cancel()
        callVerify = apiClient.verifyTrueMoney(type, taskId, form)
        callVerify?.enqueue(PerformVerifyCallback(this, context!!))
    }

    internal fun showInValidAccountDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setMessage(getString(R.string.true_money_phone_num_invalid))
        builder.setPositiveButton(R.string.true_money_register) { dialogInterface, _ ->
            showURL("https://tmn.co/downloadtmnapp")
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(R.string.true_money_try_again) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        builder.show()
    }

    /**
     * Swallows exceptions thrown by LinkMovementMethod while handling touches
     */

    object SecureLinkMovementMethod : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?) = try {
            super.onTouchEvent(widget, buffer, event)
        } catch (e: Exception) {
            true
        }
    }


    override fun onDestroy() {
        // Clears the token held by the TrueMoney singleton whenever this screen goes away, whether
        // or not it produced a code.
        TrueMoney.getInstance().token = null
        callVerify?.cancel()
        callPaymentCode?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val AUTH_EXTRA = "AUTH_EXTRA"
        private const val PHONE_NUMBER_EXTRA = "PHONE_NUMBER_EXTRA"
        private const val TASK_ID_EXTRA = "TASK_ID_EXTRA"
        private const val TYPE_EXTRA = "TYPE_EXTRA"
        internal const val CODE_EXTRA = "CODE_EXTRA"

        /**
         * Puts the extras under the same private keys that onCreate reads back.
         */
        fun create(context: Context, authResponse: AuthResponse, phoneNumber: String?, type: String?, taskId: String?): Intent {
            val intent = Intent(context, TrueMoneyOTPPaymentActivity::class.java)
            intent.putExtra(AUTH_EXTRA, authResponse)
            intent.putExtra(PHONE_NUMBER_EXTRA, phoneNumber)
            intent.putExtra(TASK_ID_EXTRA, taskId)
            intent.putExtra(TYPE_EXTRA, type)
            return intent
        }

        /**
         * RESULT_OK with no CODE_EXTRA returns without calling either method on the listener. Any
         * other result code counts as a cancel.
         */
        fun onActivityResult(resultCode: Int, data: Intent?, onTrueMoneyOTPPaymentActivityResult: OnTrueMoneyOTPPaymentActivityResult) {
            if (resultCode == Activity.RESULT_OK) {
                val paymentCode = data?.getStringExtra(CODE_EXTRA) ?: return
                onTrueMoneyOTPPaymentActivityResult.onGotPaymentCode(paymentCode)
            } else onTrueMoneyOTPPaymentActivityResult.onCancel()
        }
    }
}
