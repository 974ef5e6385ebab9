/*
 * Shows RemoteUiDrive entries in DriveItemViewHolder rows built from the drive item layout, with
 * clicks handed to the listener given to the constructor. Each addAll call swaps in a new set of
 * drives and redraws the list.
 */
package com.dravonex.fastprint.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.view.DriveItemViewHolder
import com.dravonex.fastprint.dashboard.view.RemoteUiDrive

class ListDrivePrintAdapter(private val onDriveItemClickListener: DriveItemViewHolder.OnDriveItemClickListener) :
    RecyclerView.Adapter<DriveItemViewHolder>() {
    private val items: ArrayList<RemoteUiDrive> = ArrayList()
    override fun onBindViewHolder(holder: DriveItemViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    /**
     * Replaces rather than appends: after addAll with 3 drives and then with 2, only those 2 are
     * shown.
     */
    fun addAll(drives: ArrayList<RemoteUiDrive>) {
        items.clear()
        items.addAll(drives)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriveItemViewHolder {
        return DriveItemViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_ui_drive, parent, false), onDriveItemClickListener)
    }

    /**
     * Every position returns the same constant, so all rows use one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return 2222
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
