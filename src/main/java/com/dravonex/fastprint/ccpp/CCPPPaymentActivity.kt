/*
 * Runs a payment web page in a WebView and reports to the caller whether the payment flow reached
 * its end. The caller builds the intent with create, and onCreate reads the PaymentUrl back under
 * the same extra key. A finished page load on the host named by R.string.hostUrl ends the screen
 * with RESULT_OK. Pressing back on a page that isFinalPage accepts also counts as success.
 * Pressing back on any other page asks the user to confirm, and a yes ends the screen with
 * RESULT_CANCELED.
 */
package com.dravonex.fastprint.ccpp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityCcppPaymentBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.models.data.printer.PaymentUrl
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class CCPPPaymentActivity : AbstractActivity() {

    private lateinit var activityCcppPaymentBinding: ActivityCcppPaymentBinding
    private var paymentUrl: PaymentUrl? = null

    companion object {
        fun create(context: Context, url: PaymentUrl?) =
            Intent(context, CCPPPaymentActivity::class.java).apply {
                putExtra("EXTRA_PAYMENT_URL", url)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityCcppPaymentBinding = ActivityCcppPaymentBinding.inflate(layoutInflater)
        setContentView(activityCcppPaymentBinding.root)
        paymentUrl = intent?.getParcelableExtra("EXTRA_PAYMENT_URL")
        setSupportActionBar(activityCcppPaymentBinding.toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // If there is no PaymentUrl or its app field is null, an empty string is loaded.
        openWebWithURL(paymentUrl?.app ?: "")
    }

    private fun openWebWithURL(url: String) {
        activityCcppPaymentBinding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        activityCcppPaymentBinding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                url?.apply {
                    // Only the host is compared, so any path on that host counts as the end of the
                    // flow.
                    if (Uri.parse(url).host == getString(R.string.hostUrl)) {
                        didAccessEndURL()
                    }
                }
                super.onPageFinished(view, url)
            }
            // Returning false lets the WebView load every navigation itself. Redirects therefore
            // stay in this screen and pass through onPageFinished.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }
        activityCcppPaymentBinding.webView.loadUrl(url)
    }

    private fun didAccessEndURL() {
        this.setResult(RESULT_OK)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A null webView.url becomes the text "null", which isFinalPage rejects, so the dialog is
        // shown.
        if (!isFinalPage(activityCcppPaymentBinding.webView.url.toString())) {
            println(activityCcppPaymentBinding.webView.url.toString())
            showConfirmationDialog(getString(R.string.ccpp_payment_cancel_confirmation)) {
                if (it) {
                    this.setResult(RESULT_CANCELED)
                    finish()
                }
            }
        } else {
            didAccessEndURL()
        }
    }

    private fun showConfirmationDialog(message: String, func: ((Boolean) -> Unit)?) {
        MaterialAlertDialogBuilder(this).apply {
            setMessage(message)
            // Only the positive button passes true. A no or a dismissed dialog leaves the screen
            // open.
            setPositiveButton(R.string.yes) { d, _ ->
                func?.invoke(true)
                d.dismiss()
            }
            setNegativeButton(R.string.no) { d, _ ->
                func?.invoke(false)
                d.cancel()
            }
            show()
        }
    }

    private fun isFinalPage(url: String): Boolean {
        val uri = Uri.parse(url)
        // For example, a URL with path /payment/4.3/ and a fragment starting with /info/ is final.
        // The same path with a different fragment, or with no fragment, is not.
        if (uri.path == "/payment/4.3/") {
            if (uri.fragment?.startsWith("/info/") == true) {
                return true
            }
        }
        return false
    }

    override fun getScreenName(): String = "2c2p"
}
