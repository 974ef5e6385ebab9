/*
 * Turns each Frame into a header row followed by one row per image, in a single flat list.
 * getItemViewType tells the two row kinds apart, which decides both the holder onCreateViewHolder
 * builds and the span FrameFragment gives the row. Rows are only ever appended.
 */
package com.dravonex.fastprint.frame

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.UiFrameGroup
import melvonor.imagepdfcreator.model.Frame

class FrameGroupAdapter(private val listener: FrameFragment.OnListFragmentInteractionListener?)
    : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Headers and images in display order; position indexes straight into it.
     */
    private val items = ArrayList<UiFrameGroup>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            VIEW_TYPE_GROUP -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_frame_group_section, parent, false)
                FrameGroupViewHolder(view)
            }
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_frame_group_item, parent, false)
                FrameGroupItemViewHolder(view, listener)
            }
            else -> throw IllegalArgumentException("Invalid view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so these two subtypes are all UiFrameGroup has.
        return when (items[position]) {
            is UiFrameGroup.FrameGroup -> VIEW_TYPE_GROUP
            is UiFrameGroup.FrameItem -> VIEW_TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: a frame named "A" with images x and y appends [Group "A", Item x, Item y] after the
     * existing rows.
     */
    fun addAll(items: List<Frame>) {
        val frameGroupList = ArrayList<UiFrameGroup>()
        for (frame in items) {
            // A null name becomes an empty header.
            val frameGroup = UiFrameGroup.FrameGroup(frame.id, frame.name ?: "")
            // Each image must be a String, or the cast throws; its hash becomes the item id, so
            // equal images share an id.
            val frameItems = frame.images
                    .map { it as String }
                    .map { UiFrameGroup.FrameItem(it.hashCode().toString(), frame.id, it, null) }
            frameGroupList.add(frameGroup)
            frameGroupList.addAll(frameItems)
        }
        this.items.addAll(frameGroupList)
        // Refreshes every row, since the insert position isn't reported.
        notifyDataSetChanged()
    }

    companion object {
        /**
         * FrameFragment's span lookup gives rows of this type a full row.
         */
        const val VIEW_TYPE_GROUP = 1
        private const val VIEW_TYPE_ITEM = 2
    }

}
