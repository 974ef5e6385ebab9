/*
 * Runs a payment page inside a WebView. A caller builds the Intent with create, and this activity
 * form-posts the bank parameters to the action URL. It finishes with RESULT_OK as soon as a loaded
 * page's URL contains the end point from KBankInformation. Backing out gives RESULT_CANCELED,
 * optionally after a yes/no prompt, and the companion's onActivityResult turns those two codes
 * into calls on an OnKPlusPaymentActivityResult listener. While pages load, a single
 * non-cancelable spinner dialog is shown, and the page's JavaScript confirm() calls appear as
 * native dialogs.
 */
package com.dravonex.fastprint.kPlus

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityKplusPaymentBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.kPlus.interfaces.OnKPlusPaymentActivityResult
import com.dravonex.fastprint.models.KBankInformation
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.net.URLEncoder

class KPlusPaymentActivity : AbstractActivity() {

    private lateinit var activityKplusPaymentBinding: ActivityKplusPaymentBinding
    /**
     * Read from the EXTRA_KBANK parcelable in onCreate; it supplies the post target (action), the
     * form fields (parameters) and the completion end point.
     */
    private var kBankInformation: KBankInformation? = null
    private var endPoint: String? = null
    /**
     * Non-null only while the spinner is showing; showLoadingDialog checks it, so repeated
     * progress callbacks below 100 create just one dialog.
     */
    private var loadingDialog:AlertDialog? = null

    private fun openWebWithURL(url: String) {

        // When the information or its parameters are null, nothing is posted, but the WebView is
        // still configured below.
        if (kBankInformation != null) {
            if (kBankInformation?.parameters != null) {

                // Builds a form-encoded body: each value is URL-encoded as UTF-8 and the pairs are
                // joined with &, so amount=10.00 and ref="a b" become amount=10.00&ref=a+b. Keys
                // are inserted unchanged.
                val postData = kBankInformation?.parameters
                    ?.map { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
                    ?.joinToString("&") ?: ""

                activityKplusPaymentBinding.webView.postUrl(
                    url, postData.toByteArray()
                )

                activityKplusPaymentBinding.webView.clearHistory()
                activityKplusPaymentBinding.webView.clearCache(true)
            }
        }

        val webSetting = activityKplusPaymentBinding.webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        webSetting.defaultTextEncodingName = "utf-8"

        activityKplusPaymentBinding.webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {

                // Reaching the end point URL means the payment has completed
                if ((endPoint?.isNotEmpty() == true) && (url?.contains(endPoint ?: "") == true)
                ) {
                    this@KPlusPaymentActivity.didAccessEndURL()
                }
                super.onPageFinished(view, url)
            }
        }

        activityKplusPaymentBinding.webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, progress: Int) {

                // Progress arrives many times per load; any value under 100 keeps the single
                // spinner up, and 100 removes it.
                if (progress < 100) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
                super.onProgressChanged(view, progress)
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                MaterialAlertDialogBuilder(this@KPlusPaymentActivity).apply {
                    setMessage(message)
                    setPositiveButton(R.string.common_ok) { dialog, _ ->
                        result?.confirm()
                        dialog.dismiss()
                    }
                    setNegativeButton(R.string.common_cancel) { dialog, _ ->
                        result?.cancel()
                        dialog.dismiss()
                    }
                    // Back or a tap outside answers the page's confirm() with false.
                    setOnCancelListener { result?.cancel() }
                }.show()
                // Returning true tells the WebView the app handles the confirm itself. The
                // JsResult must then be settled by a button or by the cancel listener, or the
                // page's script stays waiting.
                return true
            }
        }
    }

    /**
     * Builds a centered horizontal row holding an indeterminate spinner and an optional title. It
     * is wrapped in a dialog that a back press cannot dismiss, with its window sized to its
     * content.
     */
    fun createProgressDialog(title: String?): AlertDialog {
        val container = LinearLayout(this)
        container.orientation = LinearLayout.HORIZONTAL
        container.setPadding(30, 30, 30, 30)
        container.gravity = Gravity.CENTER
        val containerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        container.layoutParams = containerParams

        val progressBar = ProgressBar(this).apply {
            isIndeterminate = true
            setPadding(0, 0, 30, 0)
            layoutParams = containerParams
        }

        val textMessage = TextView(this).apply {
            text = title
            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        container.addView(progressBar)
        container.addView(textMessage)

        val dialog = MaterialAlertDialogBuilder(this).apply {
            setCancelable(false)
            setView(container)
        }.create()

        // Copies the current window attributes and overrides only width and height, so the other
        // attributes are kept.
        dialog.window?.let { window ->
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }

        return dialog
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null && isFinishing.not()) {
            loadingDialog = createProgressDialog(null)
            loadingDialog?.show()
        }
    }

    private fun dismissLoadingDialog() {
        // While the activity is finishing, nothing is dismissed and the reference is left as it
        // is.
        if (isFinishing.not()) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun onBackPressed() {
        // The flag defaults to true, so an Intent built without create still asks before
        // cancelling.
        if (intent.getBooleanExtra("EXTRA_CONFIRM_CANCEL", true)) {
            showConfirmationDialog(
                getString(R.string.payment_cancel_confirmation),
                { confirmed ->
                    if (confirmed) {
                        // Only a yes answer cancels the payment; a no answer just closes the
                        // prompt and leaves the payment page open.
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            )
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun didAccessEndURL() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityKplusPaymentBinding = ActivityKplusPaymentBinding.inflate(layoutInflater)
        setContentView(activityKplusPaymentBinding.root)
        kBankInformation = intent?.getParcelableExtra("EXTRA_KBANK")
        setSupportActionBar(activityKplusPaymentBinding.toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        endPoint = kBankInformation?.getURLEndPoint()
        openWebWithURL(url = kBankInformation?.action ?: "")
    }

    companion object {
        fun onActivityResult(
            resultCode: Int,
            intent: Intent?,
            onKPlusPaymentActivityResult: OnKPlusPaymentActivityResult
        ) {

            // Result codes other than these two are ignored, and the listener receives no call.
            when (resultCode) {
                RESULT_OK -> {
                    onKPlusPaymentActivityResult.onPaymentSuccess()
                }

                RESULT_CANCELED -> {
                    onKPlusPaymentActivityResult.onCancel()
                }
            }
        }

        fun create(
            context: Context,
            kBankInformation: KBankInformation?,
            confirmCancel: Boolean
        ) = Intent(context, KPlusPaymentActivity::class.java).apply {
            // These keys must match the ones read in onCreate and onBackPressed.
            putExtra("EXTRA_KBANK", kBankInformation)
            putExtra("EXTRA_CONFIRM_CANCEL", confirmCancel)
        }
    }

    override fun getScreenName() = "kPlusPayment"

    private fun showConfirmationDialog(
        message: String,
        onConfirmation: ((Boolean) -> Unit)?
    ) {
        // The callback receives true for yes and false for no; closing the dialog by back press or
        // an outside tap calls neither.
        val confirmationDialog = MaterialAlertDialogBuilder(this).apply {
            setMessage(message)
            setPositiveButton(R.string.yes) { dialog, _ ->
                onConfirmation?.invoke(true)
                dialog.dismiss()
            }
            setNegativeButton(R.string.no) { dialog, _ ->
                onConfirmation?.invoke(false)
                dialog.cancel()
            }
        }

        confirmationDialog.show()
    }
}
