/*
 * Shows one promotion's image, title and HTML body, choosing Thai or English text from the app
 * locale. The companion `create` builds the launching intent with the promotion under
 * "extra-promotion". `onCreate` reads that extra before calling `initUI`, which renders everything
 * from it. Links tapped in the title or body are passed to `showURL`, and each tap is reported as
 * handled.
 */
package com.dravonex.fastprint.promotion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityPromotionContentBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.models.promotion.HomePromotionItem
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

class PromotionsContentActivity : AbstractActivity() {

    companion object {
        /**
         * Launch through this builder so the extra key matches the one `onCreate` reads back.
         */
        fun create(context: Context,
                   promotion: HomePromotionItem
        ): Intent {
            return Intent(context, PromotionsContentActivity::class.java).apply {
                putExtras(bundleOf(
                    "extra-promotion" to promotion
                ))
            }
        }
    }

    private lateinit var binding: ActivityPromotionContentBinding
    private var promotion: HomePromotionItem? = null
    private val spaceNormal by lazy { resources.getDimensionPixelOffset(R.dimen.spaceNormal) }

    override fun getScreenName(): String = "Promotion-Detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPromotionContentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
        // This must run before `initUI`. If the extra is absent, `promotion` stays null and the
        // screen shows only the grey placeholder and empty text.
        promotion = intent.getParcelableExtra("extra-promotion")
        // The lambda returns true, so the tap is reported as handled after `showURL` gets the raw
        // href.
        binding.promotionContentTextView.setOnClickATagListener { widget, spannedHref, href ->
            showURL(href)
            true
        }
        binding.promotionTitleTextView.setOnClickATagListener { widget, spannedHref, href ->
            showURL(href)
            true
        }
        initUI()
    }

    private fun initUI() {
        Glide.with(context)
            .load(promotion?.image)
            .placeholder(R.color.grey4)
            .transform(FitCenter(), RoundedCorners(spaceNormal))
            .into(binding.promotionImageView)
        // Only the exact locale "th" selects the Thai fields. For example, "en" or "ja" both fall
        // back to `titleEN`, and the same applies to the content below.
        val title = if (DoubleA.getInstance().locale == "th") promotion?.titleTH else promotion?.titleEN
        val content = if (DoubleA.getInstance().locale == "th") promotion?.contentTH else promotion?.contentEN
        binding.toolbarView.title = title.orEmpty()
        // The toolbar gets the title string as-is, while this view renders it as HTML and fetches
        // any remote images through `HtmlHttpImageGetter`.
        binding.promotionTitleTextView.setHtml(title.orEmpty(), HtmlHttpImageGetter(binding.promotionTitleTextView))
        binding.promotionContentTextView.setHtml(content.orEmpty(), HtmlHttpImageGetter(binding.promotionContentTextView))
    }
}
