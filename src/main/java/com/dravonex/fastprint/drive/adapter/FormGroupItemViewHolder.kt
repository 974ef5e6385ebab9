/*
 * Binds one form entry: it shows the name, marks the row selected from isSelected, and loads the
 * image with Glide, center-cropped with rounded corners, showing the form icon while loading or on
 * error. A tap on the row passes the last bound FormItem to the listener, and nothing is passed
 * before a non-null item has been bound.
 */
package com.dravonex.fastprint.drive.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.UiFormGroup

class FormGroupItemViewHolder(itemView: View, private val listener: OnFormItemClickListener) :
    ItemViewHolder(itemView) {

    private var mData: UiFormGroup.FormItem? = null
    /**
     * Corner radius in pixels, read from resources the first time a row binds.
     */
    private val spaceNormal by lazy { itemView.context.resources.getDimensionPixelOffset(R.dimen.spaceNormal) }
    private var imageView: ImageView? = itemView.findViewById(R.id.imageView)
    private var nameTextView: TextView? = itemView.findViewById(R.id.nameTextView)

    init {
        itemView.setOnClickListener { mData?.let { listener.onFormClick(it) } }
    }

    override fun bindData(data: Any?) {
        bindData(data as UiFormGroup.FormItem?)
    }

    fun bindData(data: UiFormGroup.FormItem?) {
        mData = data
        nameTextView?.text = data?.name
        // A null item counts as unselected, so a recycled row does not keep the selection state of
        // the item bound before it.
        itemView.isSelected = data?.isSelected ?: false

        Glide.with(itemView.context).load(data?.imageUrl)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(spaceNormal)))
            .placeholder(R.drawable.ic_form)
            .error(R.drawable.ic_form)
            .into(imageView!!)
    }

    interface OnFormItemClickListener {
        fun onFormClick(formItem: UiFormGroup.FormItem)
    }
}
