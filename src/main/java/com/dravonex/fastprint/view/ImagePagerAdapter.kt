/*
 * Supplies image URL strings to ImagePagerViewHolder, one page per string, inflating the printer
 * preview image item for each holder.
 */
package com.dravonex.fastprint.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.R

class ImagePagerAdapter : RecyclerView.Adapter<ImagePagerViewHolder>() {

    private val items: MutableList<String> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePagerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_printer_preview_image_item, parent, false)
        return ImagePagerViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImagePagerViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows every image twice;
     * notifyDataSetChanged then redraws every item.
     */
    fun addAll(items: List<String>) {
        this.items += items
        notifyDataSetChanged()
    }
}
