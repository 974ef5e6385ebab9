/*
 * Shows a RecyclerView list holding at most one section title, bound into a
 * DriveItemSectionViewHolder from the drive section layout. The host sets the title through add,
 * which replaces any earlier one and redraws the list.
 */
package com.dravonex.fastprint.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.view.DriveItemSectionViewHolder

class PrintSectionAdapter : RecyclerView.Adapter<DriveItemSectionViewHolder>() {
    private val items: ArrayList<String> = ArrayList()
    override fun onBindViewHolder(holder: DriveItemSectionViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    /**
     * Clearing first keeps the list at one title at most; calling again swaps the shown title.
     */
    fun add(title: String) {
        items.clear()
        items.add(title)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriveItemSectionViewHolder {
        return DriveItemSectionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_item_ui_drive_section,
                parent,
                false
            )
        )
    }

    /**
     * Same constant for every position, so all rows share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return 1111
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
