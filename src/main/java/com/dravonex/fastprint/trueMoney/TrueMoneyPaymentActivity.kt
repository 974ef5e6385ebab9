package com.dravonex.fastprint.trueMoney

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dravonex.fastprint.databinding.ActivityTrueMoneyPaymentBinding
import com.dravonex.fastprint.models.trueMoney.AuthForm
import com.dravonex.fastprint.models.trueMoney.AuthResponse
import com.dravonex.fastprint.models.trueMoney.TrueProgressCallback

import retrofit2.Call

/**
 * Phone number step of a TrueMoney wallet payment. The number is applied to the payment
 * ("tasks" or "walletPayments" with its id), the wallet sends an OTP, and the OTP step returns the
 * payment code, which this screen hands back to its caller under CODE_EXTRA with RESULT_OK.
 */
class TrueMoneyPaymentActivity : AbstractTrueMoneyActivity() {
    private lateinit var binding: ActivityTrueMoneyPaymentBinding
    private var type: String? = null
    private var id: String? = null
    private var callApply: Call<AuthResponse>? = null

    override fun getScreenName(): String = "trueMoney"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getStringExtra(TYPE_EXTRA)
        id = intent.getStringExtra(ID_EXTRA)
        binding = ActivityTrueMoneyPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.submitTextView.setOnClickListener { applyTrueMoney() }
    }

    private fun applyTrueMoney() {
        val phoneNumber = binding.phoneNumberEditText.text.toString().trim()
        // Only one apply is kept in flight.
        callApply?.cancel()
        callApply = apiClient.applyTrueMoney(type, id, AuthForm(phoneNumber))
        callApply?.enqueue(object : TrueProgressCallback<AuthResponse>(context, this) {
            override fun onSuccess(response: AuthResponse?) {
                // The OTP step needs the OTP reference; any other answer shows the wallet's message.
                if (response?.status?.isSuccess == true && response.data != null) {
                    startActivityForResult(
                        TrueMoneyOTPPaymentActivity.create(this@TrueMoneyPaymentActivity, response, phoneNumber, type, id),
                        REQUEST_OTP
                    )
                } else {
                    showMessageDialog(response?.status?.message)
                }
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_OTP) return
        TrueMoneyOTPPaymentActivity.onActivityResult(resultCode, data, object : OnTrueMoneyOTPPaymentActivityResult {
            override fun onGotPaymentCode(paymentCode: String) {
                val result = Intent()
                result.putExtra(CODE_EXTRA, paymentCode)
                setResult(Activity.RESULT_OK, result)
                finish()
            }

            // Back from the OTP step stays here, so another number can be tried.
            override fun onCancel() {
            }
        })
    }

    override fun onDestroy() {
        callApply?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TYPE_EXTRA = "TYPE_EXTRA"
        private const val ID_EXTRA = "ID_EXTRA"
        private const val CODE_EXTRA = "CODE_EXTRA"
        private const val REQUEST_OTP = 100

        /**
         * type is the payment's collection ("tasks" or "walletPayments") and id its id.
         */
        fun create(context: Context, type: String, id: String?): Intent {
            val intent = Intent(context, TrueMoneyPaymentActivity::class.java)
            intent.putExtra(TYPE_EXTRA, type)
            intent.putExtra(ID_EXTRA, id)
            return intent
        }

        /**
         * RESULT_OK without a code calls neither callback. Any other result code counts as a
         * cancel.
         */
        fun onActivityResult(resultCode: Int, data: Intent?, onTrueMoneyPaymentActivityResult: OnTrueMoneyPaymentActivityResult) {
            if (resultCode == Activity.RESULT_OK) {
                val paymentCode = data?.getStringExtra(CODE_EXTRA) ?: return
                onTrueMoneyPaymentActivityResult.onGotPaymentCode(paymentCode)
            } else onTrueMoneyPaymentActivityResult.onCancel()
        }
    }
}
