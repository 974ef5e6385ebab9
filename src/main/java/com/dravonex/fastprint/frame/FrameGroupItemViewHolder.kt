/*
 * Shows one frame image through Glide, and a tap passes the bound item's image to the listener.
 * The click handler reads mData, so it reports whatever bindData last stored, which is null before
 * the first bind.
 */
package com.dravonex.fastprint.frame

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.UiFrameGroup

class FrameGroupItemViewHolder(itemView: View, listener: FrameFragment.OnListFragmentInteractionListener?) : ItemViewHolder(itemView) {

    private var imageView: ImageView? = null
    private var mData: UiFrameGroup.FrameItem? = null

    init {
        imageView = itemView.findViewById(R.id.imageView)
        itemView.setOnClickListener {
            listener?.onListFragmentInteraction(mData?.image)
        }
    }

    /**
     * The adapter calls this generic form, and data other than a FrameItem throws.
     */
    override fun bindData(data: Any?) = bindData(data as UiFrameGroup.FrameItem?)

    fun bindData(data: UiFrameGroup.FrameItem?) {
        mData = data
        Glide.with(itemView.context)
                .load(data?.image)
                .into(imageView!!)
    }
}
