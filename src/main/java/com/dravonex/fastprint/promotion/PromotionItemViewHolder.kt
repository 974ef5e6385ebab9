/*
 * Binds one HomePromotionItem into a row. The row shows an underlined read-more label, a title
 * chosen by the app locale, and an image loaded with Glide. The click listener is set once in init
 * and sends whatever item was bound last, so a recycled holder reports its current data and a
 * never-bound holder sends nothing.
 */
package com.dravonex.fastprint.promotion

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.promotion.HomePromotionItem

class PromotionItemViewHolder(itemView: View,
                              onPromotionClickListener: OnPromotionClickListener) : ItemViewHolder(
        itemView
) {

    private var imageView: ImageView? = findViewById(R.id.imageView)
    private var titleTextView: TextView? = findViewById(R.id.titleTextView)
    private var readMoreTextView: TextView? = findViewById(R.id.readMoreTextView)
    private var mData: HomePromotionItem? = null
    /**
     * Lazy, so the corner radius is read from resources on first bind rather than when the holder
     * is built.
     */
    private val spaceNormal: Int by lazy {
        itemView.context.resources.getDimensionPixelOffset(
                R.dimen.spaceNormal
        )
    }

    override fun bindData(data: Any?) {
        // A null argument passes the cast, but any non-null object that is not a HomePromotionItem
        // throws ClassCastException.
        bindData(data as HomePromotionItem?)
    }

    fun bindData(data: HomePromotionItem?) {
        super.bindData(data)
        mData = data
        readMoreTextView?.let { textView ->
            val ssb = SpannableStringBuilder()
            val underlineSpan = UnderlineSpan()
            // The builder is new, so start is 0 and the underline covers the whole read-more text.
            val start = ssb.length
            ssb.append(itemView.context.getString(R.string.read_more))
            ssb.setSpan(
                    underlineSpan,
                    start,
                    ssb.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The builder is copied into an immutable SpannedString before being shown.
            textView.text = SpannedString(ssb)
        }
        titleTextView?.text = getTitle(data)
        Glide.with(itemView.context)
                .load(data?.image)
                .placeholder(R.color.grey4)
                .transform(
                        FitCenter(),
                        RoundedCorners(spaceNormal)
                )
                .into(imageView!!)
    }

    private fun getTitle(item: HomePromotionItem?): String? {
        // Only the exact locale "th" picks the Thai title, and every other locale falls back to
        // English. A null item gives a null title.
        return if (DoubleA.getInstance().locale == "th") {
            item?.titleTH
        } else {
            item?.titleEN
        }
    }

    init {
        itemView.setOnClickListener {
            mData?.let { onPromotionClickListener.onPromotionClick(it) }
        }
    }

    interface OnPromotionClickListener {
        fun onPromotionClick(promotion: HomePromotionItem)
    }
}
