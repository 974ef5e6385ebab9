/*
 * Shows a RecyclerView list holding at most one section title, bound into a
 * DriveItemSectionViewHolder built with the space value given to the constructor. The host sets
 * the title through add, which swaps out any earlier title and redraws the whole list.
 */
package com.dravonex.fastprint.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.view.DriveItemSectionViewHolder

class AdditionalSectionAdapter(private val space: Int) :
    RecyclerView.Adapter<DriveItemSectionViewHolder>() {
    private val items: ArrayList<String> = ArrayList()
    override fun onBindViewHolder(holder: DriveItemSectionViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    /**
     * Clears before adding, so the list never holds more than one title; a second call replaces
     * the first.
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
            ),
            space
        )
    }

    override fun getItemViewType(position: Int): Int {
        return 4444
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
