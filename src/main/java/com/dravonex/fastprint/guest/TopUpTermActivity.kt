/*
 * Shows top-up terms that the caller passes in the launching intent, so this screen makes no
 * network request. fetchData reads the serialized TopUpTerm and picks value for the "th" locale or
 * valueEN for any other. It renders that text through the same kanit HTML wrapper used by the
 * other terms screens. The extra key is private, so create is the only way to build a matching
 * intent.
 */
package com.dravonex.fastprint.guest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.databinding.ActivityTopUpTermBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.models.data.TopUpTerm

class TopUpTermActivity : AbstractActivity() {
    private lateinit var binding: ActivityTopUpTermBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTopUpTermBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)

        fetchData()
    }

    private fun fetchData() {
        // With no extra the WebView stays blank. Any extra that is not a TopUpTerm makes the cast
        // throw a ClassCastException.
        intent?.getSerializableExtra(EXTRA_TERM)?.let {
            val term = it as TopUpTerm
            if (DoubleA.getInstance().locale == "th") {
                binding.webView.loadDataWithBaseURL("file:///android_asset/", appendFontsStyle(term.value), "text/html; charset=utf-8", "UTF-8", null)
            } else {
                binding.webView.loadDataWithBaseURL("file:///android_asset/", appendFontsStyle(term.valueEN), "text/html; charset=utf-8", "UTF-8", null)
            }
        }
    }

    /**
     * Places the text in one justified 22px kanit paragraph. The font URL is resolved against the
     * assets base URL passed with the HTML.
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

    override fun getScreenName(): String {
        return "TopUpTermActivity"
    }

    companion object {
        /**
         * Private, so callers must go through create to supply the term.
         */
        private const val EXTRA_TERM = "extra-term"

        fun create(context: Context, term: TopUpTerm): Intent {
            val intent = Intent(context, TopUpTermActivity::class.java)
            intent.putExtra(EXTRA_TERM, term)
            return intent
        }
    }
}
