/*
 * Shows the title rows of the nearby printer section, each bound into a PrinterSectionViewHolder
 * from the nearby-section layout. Titles pile up through add until clear removes all of them, and
 * each change redraws the list.
 */
package com.dravonex.fastprint.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.view.PrinterSectionViewHolder

class NearByPrinterSectionAdapter : RecyclerView.Adapter<PrinterSectionViewHolder>() {
    private val items = ArrayList<String>()
    override fun onBindViewHolder(holder: PrinterSectionViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrinterSectionViewHolder {
        return PrinterSectionViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.view_printer_near_section, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends, so repeated calls without clear add more title rows.
     */
    fun add(title: String) {
        items.add(title)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
