/*
 * Shows the consent text fetched from the API and lets the user accept or decline it. onCreate
 * reads the "esb" extra, starts the fetch and wires both buttons. The fetch callback stores the
 * Consent, which accept later needs for its version number. Accepting sends that version, while
 * declining (after a confirmation dialog) sends -1; both finish with RESULT_OK once the server
 * replies. When the extra is true, the back key is ignored, so the screen can only be left through
 * these buttons or a failed load.
 */
package com.dravonex.fastprint.guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityConsentBinding
import com.dravonex.fastprint.databinding.DialogCancelConsentBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.models.data.Consent
import com.dravonex.fastprint.models.data.Status
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConsentActivity : AbstractActivity() {
    private lateinit var binding: ActivityConsentBinding

    private var consent: Consent? = null
    /**
     * Taken from the "esb" extra; when true, onBackPressed swallows the back key.
     */
    private var showButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityConsentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)

        showButton = intent.getBooleanExtra("esb", false)
        fetchData()

        binding.cancelButton.setOnClickListener { confirmAlertCancel() }

        binding.acceptButton.setOnClickListener { accept() }
    }

    private fun fetchData() {
        apiClient.consent.enqueue(object : ProgressCallback<Consent>(this) {
            public override fun onSuccess(consent: Consent?) {
                this@ConsentActivity.consent = consent
                // The label reads as accepted only when a consent loaded and its version equals
                // the user's stored consentVersion. For example, stored 3 and fetched 3 gives
                // consent_status_accept; stored 2 and fetched 3, or a null consent, gives
                // consent_status_not_accept.
                binding.consentTextView.text = getString(R.string.consent_label, getString(
                                if (this@ConsentActivity.consent?.let { DoubleA.getInstance().user.consentVersion == it.version } == true)
                                    R.string.consent_status_accept
                                else
                                    R.string.consent_status_not_accept))

                // A locale of exactly "th" uses contentTH, and every other locale uses contentEN.
                // A null content field leaves the WebView empty.
                if(DoubleA.getInstance().locale == "th") {
                    consent?.contentTH?.let {
                        // The asset base URL lets the relative url('fonts/kanit.ttf') in the
                        // wrapped HTML resolve to the app's bundled font file.
                        binding.webView.loadDataWithBaseURL("file:///android_asset/", appendFontsStyle(it), "text/html; charset=utf-8", "UTF-8", null)
                    }
                }else {
                    consent?.contentEN?.let {
                        binding.webView.loadDataWithBaseURL("file:///android_asset/", appendFontsStyle(it), "text/html; charset=utf-8", "UTF-8", null)
                    }
                }
            }

            // Any load failure closes the screen, so a consent that never loaded cannot be
            // accepted.
            override fun onError(e: Throwable) {
                finish()
            }

            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    private fun appendFontsStyle(html: String): String {
        return "<html>" +
                "<style type='text/css'>" +
                "@font-face { " +
                "font-family: kanit; " +
                "src: url('fonts/kanit.ttf'); " +
                "} " +
                "body p {" +
                "font-family: kanit;" +
                "}" +
                "</style>" +
                "<body >" +
                "<p align=\"justify\" style=\"font-size: 22px; font-family: kanit;\">$html</p>" +
                " </body>" +
                "</html>"
    }

    private fun accept() {
        // Does nothing until fetchData has stored a consent, so taps before the response arrives
        // are ignored.
        consent?.let {
            apiClient.acceptConsent(it.version).enqueue(object : ProgressCallback<Status>(this) {
                public override fun onSuccess(status: Status?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    /**
     * The dialog's OK button starts the decline request and leaves the dialog open until the
     * activity finishes. Its cancel button only closes the dialog.
     */
    private fun confirmAlertCancel() {
        val dialogBinding = DialogCancelConsentBinding.inflate(LayoutInflater.from(context), null, false)
        val alertDialog = MaterialAlertDialogBuilder(this).setView(dialogBinding.root).create()
        dialogBinding.okButton.setOnClickListener { cancel() }
        dialogBinding.cancelButton.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    private fun cancel() {
        // The decline goes through the same accept endpoint with -1 as the version. It also
        // returns RESULT_OK, so the caller cannot tell accept from decline by the result code
        // alone.
        apiClient.acceptConsent(-1).enqueue(object : ProgressCallback<Status>(this) {
            public override fun onSuccess(status: Status?) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun getScreenName(): String {
        return "ConsentActivity"
    }

    override fun onBackPressed() {
        if (!showButton) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Puts the flag under the same "esb" key that onCreate reads. Passing true blocks the back
         * key on this screen.
         */
        fun create(context: Context, showButton: Boolean): Intent {
            val intent = Intent(context, ConsentActivity::class.java)
            intent.putExtra("esb", showButton)
            return intent
        }
    }
}
