/*
 * Shows a frame group's name as a full-width header row.
 */
package com.dravonex.fastprint.frame

import android.view.View
import android.widget.TextView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.UiFrameGroup

class FrameGroupViewHolder(itemView: View) : ItemViewHolder(itemView) {

    private var groupTextView: TextView? = null

    init {
        groupTextView = itemView.findViewById(R.id.groupTextView)
    }

    /**
     * Data that isn't a FrameGroup throws; with null data the text is set to null, which shows as
     * empty.
     */
    override fun bindData(data: Any?) = bindData(data as UiFrameGroup.FrameGroup?)

    fun bindData(data: UiFrameGroup.FrameGroup?) {
        groupTextView?.text = data?.name
    }

}
