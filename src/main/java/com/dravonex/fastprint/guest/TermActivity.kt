/*
 * Loads the terms from the API and shows the locale's version in a WebView, using the bundled
 * kanit font. After the response arrives, the accept button is shown only when the "esb" extra was
 * true and a Term was returned. Accepting sends that term's version and finishes with RESULT_OK. A
 * load error simply closes the screen. With the extra set, the back key does nothing, so the user
 * must accept the terms to move on.
 */
package com.dravonex.fastprint.guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.databinding.ActivityTermBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.models.data.Status
import com.dravonex.fastprint.models.data.Term

class TermActivity : AbstractActivity() {
    private lateinit var binding: ActivityTermBinding

    private var showButton = false
    private var term: Term? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTermBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)

        fetchData()

        // The fetch callback reads showButton to set the button's visibility, so this value must
        // be in place before the response is handled.
        showButton = intent.getBooleanExtra("esb", false)

        binding.acceptButton.setOnClickListener { accept() }
    }

    private fun fetchData() {
        apiClient.term.enqueue(object : ProgressCallback<Term>(this) {
            public override fun onSuccess(term: Term?) {
                this@TermActivity.term = term

                if(DoubleA.getInstance().locale == "th") {
                    term?.contentTH?.let {
                        binding.webView.loadDataWithBaseURL("file:///android_asset/", appendFontsStyle(it), "text/html; charset=utf-8", "UTF-8", null)
                    }
                }else {
                    term?.contentEN?.let {
                        binding.webView.loadDataWithBaseURL("file:///android_asset/", appendFontsStyle(it), "text/html; charset=utf-8", "UTF-8", null)
                    }
                }

                // For example, esb true with a loaded term shows the button, while esb false, or a
                // null term, hides it with GONE so it takes no space.
                binding.acceptButton.visibility = if (showButton && (this@TermActivity.term != null)) View.VISIBLE else View.GONE
            }

            // A load failure closes the screen, so no empty terms page is left open.
            override fun onError(e: Throwable) {
                finish()
            }

            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    /**
     * Wraps the fragment in a page whose single justified 22px paragraph uses the kanit face. The
     * face loads from the assets base URL given to loadDataWithBaseURL.
     */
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
        // Ignored until a term has loaded; the button is hidden before then anyway.
        term?.let {
            apiClient.acceptTerm(it.version).enqueue(object : ProgressCallback<Status>(this) {
                public override fun onSuccess(status: Status?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    override fun getScreenName(): String {
        return "TermActivity"
    }

    /**
     * When the accept button is meant to be shown, back presses are dropped, so accepting is the
     * only way out after a successful load.
     */
    override fun onBackPressed() {
        if (!showButton) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The flag goes under "esb", which onCreate reads to decide on back handling and on
         * showing the accept button.
         */
        fun create(context: Context, showButton: Boolean): Intent {
            val intent = Intent(context, TermActivity::class.java)
            intent.putExtra("esb", showButton)

            return intent
        }
    }
}
