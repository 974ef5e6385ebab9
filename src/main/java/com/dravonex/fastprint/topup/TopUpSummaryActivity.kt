/*
 * Shows the chosen top-up package and payment method, asks the server to create a wallet top-up
 * transaction, then hands the user to whichever gateway the server names: an in-app payment
 * activity, an external app by URL, or the event bus for Bitazza. Results come back through
 * onActivityResult or a deep link in onNewIntent, and both lead to a confirm call whose approved
 * flag decides the success or failure dialog. The transaction from the create call is kept so that
 * later gateway launches and confirms can read its id and URLs. paymentCall tracks the in-flight
 * request and confirmRetry tracks a pending poll, and onDestroy cancels both. showLoading and
 * hideLoading swap a submit panel for a loading overlay around every request.
 */
package com.dravonex.fastprint.topup

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import com.dravonex.fastprint.R
import com.dravonex.fastprint.ccpp.CCPPPaymentActivity
import com.dravonex.fastprint.databinding.ActivityTopupSummaryBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.event.PaymentBitazzaURLEvent
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.task.ProgressbarOwn
import com.dravonex.fastprint.framework.task.TaskProgressCallback
import com.dravonex.fastprint.kPlus.KPlusPaymentActivity
import com.dravonex.fastprint.models.BitazzaPaymentType
import com.dravonex.fastprint.models.PaymentMethodItem
import com.dravonex.fastprint.models.UserWalletPackage
import com.dravonex.fastprint.models.data.topup.TopUpPackage
import com.dravonex.fastprint.trueMoney.OnTrueMoneyPaymentActivityResult
import com.dravonex.fastprint.trueMoney.TrueMoneyPaymentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.squareup.otto.Produce
import org.apache.commons.lang3.StringUtils
import retrofit2.Call

class TopUpSummaryActivity : AbstractActivity(), ProgressbarOwn {

    companion object {
        /**
         * Builds the launch intent. The Parcelable casts select the Parcelable overload of
         * putExtra, and the Bitazza type may be null for other methods.
         */
        fun create(
            context: Context,
            aPackage: TopUpPackage,
            paymentMethod: String?,
            bitazzaPaymentType: BitazzaPaymentType?
        ): Intent {
            return Intent(context, TopUpSummaryActivity::class.java).apply {
                putExtra(EXTRA_AMOUNT, aPackage as Parcelable)
                putExtra(EXTRA_PAYMENT, paymentMethod)
                putExtra(EXTRA_BITAZZA_PAYMENT_TYPE, bitazzaPaymentType as Parcelable?)
            }
        }

        private const val EXTRA_AMOUNT = "extra-amount"
        private const val EXTRA_PAYMENT = "t-extra-pay"
        private const val EXTRA_BITAZZA_PAYMENT_TYPE = "EXTRA_BITAZZA_PAYMENT_TYPE"
        /**
         * Request codes are kept distinct so that onActivityResult can tell which payment activity
         * returned.
         */
        private const val REQUEST_KPLUS = 559
        private const val REQUEST_KPLUS_AUTHENTICATION = 560
        private const val REQUEST_CCPP_PAYMENT = 6123
        private const val REQUEST_TRUE_MONEY = 556
    }

    private lateinit var binding: ActivityTopupSummaryBinding

    private var aPackage: TopUpPackage? = null
    private var paymentMethod: String? = null
    private var bitazzaPaymentType : BitazzaPaymentType? = null
    /**
     * Null until submitPayment succeeds. The gateway launchers and the card/wallet confirm read
     * its id, paymentUrl and kbankInformation.
     */
    private var transaction: UserWalletPackage? = null
    /**
     * Holds only the latest request. submitPayment and the token confirm cancel it before
     * replacing it, and onDestroy cancels it.
     */
    private var paymentCall: Call<*>? = null
    private var confirmRetry: Runnable? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        aPackage = intent.getParcelableExtra(EXTRA_AMOUNT)
        paymentMethod = intent.getStringExtra(EXTRA_PAYMENT)
        bitazzaPaymentType = intent.getParcelableExtra(EXTRA_BITAZZA_PAYMENT_TYPE)
        // finish only schedules closing, so the rest of onCreate still runs and binding is
        // initialised before onDestroy reads it.
        if (aPackage == null){
            finish()
        }
        binding = ActivityTopupSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById(R.id.toolbarView))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        // Swallow clicks so they don't reach the views behind the loading overlay
        binding.loadingView.setOnClickListener { }

        updateUI()

        binding.cancelButton.setOnClickListener { finish() }
        binding.acceptButton.setOnClickListener { submitPayment() }

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        if (intent.data != null){
            val uri = intent.data
            val urlDecode = StringUtils.replace(uri?.path,"doubleafastprint://","")
            val transactionId = uri?.getQueryParameter("transactionId")
            confirmPayment(Uri.parse(urlDecode).path, transactionId)
        }
    }

    /**
     * Confirms a deep-link return. An approved response shows the success dialog and a
     * non-approved one shows the failure dialog. A null body only hides the overlay and leaves the
     * summary usable, and any error is treated as a failed payment.
     */
    private fun confirmPayment(code: String?, transactionId: String?){
        showLoading()
        val call = apiClient.confirmWallet(code,transactionId)
        paymentCall = call
        call?.enqueue(object : ProgressCallback<UserWalletPackage>(context, this@TopUpSummaryActivity) {
            override fun onSuccess(uwp: UserWalletPackage?) {
                hideLoading()
                if (uwp != null){
                    if(uwp.approved){
                      successPayment()
                    }else{
                        failedPayment()
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                hideLoading()
                failedPayment()
            }
            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    /**
     * showSuccess hides both panels, so nothing stays pressable behind the dialog. Because the
     * dialog cannot be cancelled, only OK dismisses it, which then rebuilds the parent stack and
     * closes this screen.
     */
    private fun successPayment(){
        showSuccess()
        MaterialAlertDialogBuilder(this@TopUpSummaryActivity)
            .setMessage(getString(R.string.top_up_credits_success, aPackage?.receiveCredit))
            .setPositiveButton(R.string.button_ok) { di, _ -> di.dismiss() }
            .setOnDismissListener {
                backToParent()
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Same flow as success but with a fixed message. upIntent!! requires the activity to declare a
     * parent, otherwise it throws.
     */
    private fun failedPayment(){
        showSuccess()
        MaterialAlertDialogBuilder(this)
            .setMessage("Failed Payment")
            .setPositiveButton(R.string.button_ok) { di, _ -> di.dismiss() }
            .setOnDismissListener {
                val upIntent = NavUtils.getParentActivityIntent(this)
                TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent!!)
                    .startActivities()
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Price and credit come straight from the package. For "bitazza" the sub-type name is appended
     * in parentheses after the method title.
     */
    private fun updateUI() {
        binding.priceTextView.text = getString(R.string.bath_format, aPackage?.price)
        binding.creditReceivedTextView.text = getString(R.string.credit_format, aPackage?.receiveCredit)

        var title = PaymentMethodItem(paymentMethod).getTitle(
            this@TopUpSummaryActivity,
            0.0,
            0.0
        )

        if (paymentMethod == "bitazza"){
            title += " (${bitazzaPaymentType?.getName(this@TopUpSummaryActivity)})"
        }

        binding.paymentMethodTextView.text = title
    }

    /**
     * Loading is shown first so that accept cannot be pressed twice while the create call runs.
     * The gateway opened on success is the server's paymentGateway, not the local paymentMethod.
     */
    private fun submitPayment() {
        showLoading()
        paymentCall?.cancel()
        val call = apiClient.requestTopUpPayment(paymentMethod, aPackage?.id, bitazzaPaymentType?.value)
        paymentCall = call
        call?.enqueue(object : ProgressCallback<UserWalletPackage>(this@TopUpSummaryActivity) {
            override fun onSuccess(uwp: UserWalletPackage?) {
                hideLoading()
                if (uwp != null) {
                    transaction = uwp
                    openPaymentMethod(uwp.paymentGateway)
                } else {
                    // A null body restores the submit panel via hideLoading, so the user can
                    // retry.
                    showMessage("Somethings when wrong. Please try again")
                }
            }

            override fun onError(e: Throwable) {
                hideLoading()
                showMessage(e.message)
            }

            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    /**
     * Hides both the submit panel and the overlay, leaving only the result dialog interactive.
     */
    private fun showSuccess() {
        binding.submitView.visibility = View.GONE
        binding.loadingView.visibility = View.GONE
    }

    private fun showLoading(){
        binding.submitView.visibility = View.GONE
        binding.loadingView.visibility = View.VISIBLE
    }

    private fun hideLoading(){
        binding.submitView.visibility = View.VISIBLE
        binding.loadingView.visibility = View.GONE
    }

    /**
     * Confirms the stored transaction with an optional token. With retry on, a non-approved answer
     * polls again after 3 s until loop reaches 10. Starting from loop 1 this gives up to 10
     * requests and 9 waits of 3 s before failedPayment. With retry off, or with a null body, a
     * non-approved answer only restores the submit panel.
     */
    private fun confirmPayment(token: String?, savedCard: Boolean, retryOn3PCallFailed: Boolean, loop: Int) {
        showLoading()
        paymentCall?.cancel()
        val call = apiClient.confirmWalletWithOmise(transaction?.id, token, savedCard)
        paymentCall = call
        call?.enqueue(object : TaskProgressCallback<UserWalletPackage>(this@TopUpSummaryActivity, this@TopUpSummaryActivity) {
            override fun onSuccess(uwp: UserWalletPackage?) {
                hideLoading()
                if (uwp != null) {
                    if (uwp.approved) {
                        successPayment()
                    }else{
                        if (retryOn3PCallFailed){
                            if (loop < 10) {
                                // Posting on a view runs the retry on the main thread. The retry
                                // re-sends the same token and flags with the counter raised by
                                // one. The loading view stays up while it waits, so accept cannot
                                // start a second payment, and onDestroy drops a waiting retry.
                                showLoading()
                                confirmRetry = Runnable {
                                    confirmPayment(token, savedCard, retryOn3PCallFailed, loop + 1)
                                }
                                binding.paymentMethodTextView.postDelayed(confirmRetry, 3000)
                            } else {
                               failedPayment()
                            }
                        }
                    }
                }
            }

            // Hooks of TaskProgressCallback for wallet-specific refusals. Each restores the submit
            // panel before showing its dialog.
            override fun showBalanceIsNotEnough() {
                hideLoading()
                showBalanceIsNotEnoughDialog()
            }

            override fun trueMoneyNotSupportThisTransaction() {
                hideLoading()
                showTrueMoneyNotSupportThisTransactionDialog()
            }

            // Runs the base error handling first, then brings the submit panel back.
            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }
        })
    }

    /**
     * Maps gateway names to launchers, and "promptpay" and "kbank" share the K PLUS flow. A null
     * or unknown gateway does nothing, and the panel is already visible again.
     */
    private fun openPaymentMethod(paymentMethod: String?) {
        if (paymentMethod != null) {
            when (paymentMethod) {
                "shopeepay" -> openShopeePay()
                "promptpay", "kbank" -> openKPlus()
                "bitazza" -> openBitazza()
                "2c2p" -> open2c2pPayment()
                "line" -> openLinePay()
                "trueMoney" -> openTrueMoney()
            }
        }
    }

    /**
     * The result arrives under REQUEST_KPLUS and is confirmed with polling.
     */
    private fun openKPlus() {
        startActivityForResult(KPlusPaymentActivity.create(this, transaction?.kbankInformation, false), REQUEST_KPLUS)
    }

    /**
     * The TrueMoney activity returns a payment code, which is confirmed without polling.
     */
    private fun openTrueMoney() {
        startActivityForResult(TrueMoneyPaymentActivity.create(this, "walletPayments", transaction?.id), REQUEST_TRUE_MONEY)
    }

    /**
     * No result is awaited here. The external app is opened with the transaction's app URL.
     */
    private fun openLinePay() {
        launchUrl(transaction?.paymentUrl?.app)
    }

    private fun openShopeePay() {
        launchUrl(transaction?.paymentUrl?.app)
    }

    private fun openBitazza() {
        backToParent()
        finish()

        // Post the Bitazza payment URL event after a short delay
        val handler = Handler(Looper.getMainLooper())
        val url = transaction?.paymentUrl?.app
        handler.postDelayed({
            // A producer instead of a single post: the Dashboard that backToParent recreates may
            // register on the bus after this runs, and Otto hands it the URL then (once).
            bus.register(object {
                // Set on the first produce, so later registrations receive null instead of the
                // same URL again.
                private var produced = false

                @Produce
                fun produceBitazzaURL(): PaymentBitazzaURLEvent? {
                    if (produced) return null
                    produced = true
                    // Unregistering is posted instead of called inline, so it runs after Otto
                    // finishes the current produce call.
                    handler.post { bus.unregister(this) }
                    return PaymentBitazzaURLEvent(url)
                }
            })
        }, 100) // 100 milliseconds delay
    }

    /**
     * Starts the parent activity with its synthetic back stack. This throws if no parent activity
     * is declared.
     */
    private fun backToParent() {
        val upIntent = NavUtils.getParentActivityIntent(this)
        TaskStackBuilder.create(this)
            .addNextIntentWithParentStack(upIntent!!)
            .startActivities()
    }

    /**
     * A null URL is ignored. If no app handles the URI, the install prompt is chosen from the
     * local paymentMethod, so only "line" gets it and other methods get a toast.
     */
    private fun launchUrl(url: String?) {
        if (url != null) {
            val uri = Uri.parse(url)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                if (paymentMethod == "line") {
                    showInstallLinePayDialog()
                } else {
                    Toast.makeText(
                        this,
                        "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The whole paymentUrl object is passed. Any result other than cancel is confirmed with
     * polling.
     */
    private fun open2c2pPayment() {
        startActivityForResult(CCPPPaymentActivity.create(this,transaction?.paymentUrl), REQUEST_CCPP_PAYMENT)
    }

    /**
     * The install button opens the store listing through a market URI.
     */
    private fun showInstallLinePayDialog() {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(R.string.payment_install_line_pay_title)
        builder.setMessage(R.string.payment_install_line_pay_message)
        builder.setPositiveButton(
                R.string.common_install
        ) { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=jp.naver.line.android")
            startActivity(intent)
        }
        builder.show()
    }

    /**
     * There is no token and no saved card, and polling is on from loop 1, so up to 10 confirm
     * attempts are made.
     */
    private fun confirmKbankPayment() {
        confirmPayment(null, false, true, 1)
    }

    /**
     * Routes each returning payment activity to its confirm step. For K PLUS, codes other than OK
     * and CANCELED are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_CCPP_PAYMENT -> {
                // A cancelled 2C2P flow leaves the summary as it is, without confirming.
                if(resultCode == RESULT_CANCELED){
                    return
                }
                confirmPayment(null, false, true, 1)
            }
            REQUEST_KPLUS -> if (resultCode == RESULT_OK) {
                confirmKbankPayment()
            } else if (resultCode == RESULT_CANCELED) {
                finish()
            }
            REQUEST_KPLUS_AUTHENTICATION -> if (resultCode == RESULT_OK) {
                confirmKbankPayment()
            } else if (resultCode == RESULT_CANCELED) {
                finish()
            }
            // TrueMoneyPaymentActivity decodes the result. On cancel nothing happens and the
            // summary stays open.
            REQUEST_TRUE_MONEY -> TrueMoneyPaymentActivity.onActivityResult(
                        resultCode, intent,
                        object :
                            OnTrueMoneyPaymentActivityResult{
                            override fun onGotPaymentCode(paymentCode: String) {
                                confirmPayment(paymentCode, false, false, 1)
                            }

                            override fun onCancel() {
                            }
                        })
        }
    }

    /**
     * Cancelable info dialog shown when TrueMoney refuses this transaction.
     */
    private fun showTrueMoneyNotSupportThisTransactionDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setMessage(getString(R.string.true_money_does_not_support))
        builder.setCancelable(true)
        builder.setPositiveButton(getString(R.string.common_ok)) { di: DialogInterface, _: Int ->
            di.dismiss()
        }
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Offers to open the TrueMoney fund-in page through showURL. The negative button only
     * dismisses.
     */
    private fun showBalanceIsNotEnoughDialog(){
        val builder = MaterialAlertDialogBuilder(this@TopUpSummaryActivity)

        builder.setMessage(getString(R.string.true_money_insuffient_fund))
        builder.setCancelable(true)

        builder.setPositiveButton(getString(R.string.true_money_go_to)
        ) { di: DialogInterface, _: Int ->
            showURL("https://tmn.co/tmnfundin")
            di.dismiss()
        }

        builder.setNegativeButton(getString(R.string.true_money_cancel),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })

        val dialog: Dialog = builder.create()

        dialog.show()
    }


    override fun getScreenName(): String {
        return "TopUpSummary"
    }

    /**
     * These let callbacks that receive this activity as ProgressbarOwn drive the same overlay as
     * showLoading and hideLoading.
     */
    override fun onShowProgress() {
        showLoading()
    }

    override fun onHideProgress() {
        hideLoading()
    }

    override fun onDestroy() {
        // Cancel before super so the pending call or confirm retry does not deliver into the
        // torn-down binding.
        paymentCall?.cancel()
        binding.paymentMethodTextView.removeCallbacks(confirmRetry)
        super.onDestroy()
    }
}
