/*
 * Loads one image into the item's image view with Glide, fitting it inside the view with rounded
 * corners of spaceNormal radius and without disk caching. The adapter passes each URL string
 * straight through as the model.
 */
package com.dravonex.fastprint.view

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder

class ImagePagerViewHolder(itemView: View) : ItemViewHolder(itemView) {
    /**
     * Looked up once per holder; bindData's !! throws if the inflated layout has no
     * R.id.imageView.
     */
    private var imageView: ImageView? = itemView.findViewById(R.id.imageView)
    private val spaceNormal by lazy { itemView.context.resources.getDimensionPixelOffset(R.dimen.spaceNormal) }

    override fun bindData(model: Any?) {
        // The model goes to Glide's load as given, so any type Glide accepts works, not only the
        // URL strings the adapter supplies.
        Glide.with(itemView.context).load(model)
            .apply(RequestOptions()
                .transform(FitCenter(), RoundedCorners(spaceNormal)))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView!!)
    }
}
