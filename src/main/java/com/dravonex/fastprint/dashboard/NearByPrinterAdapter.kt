/*
 * Shows a filterable list of nearby printers, binding each Printer into a PrinterViewHolder that
 * is told whether it is the last row. backupItems keeps every printer passed to addAll and items
 * holds what is shown. setFilter rebuilds items from backupItems each time, so switching from
 * CarPark to AllTime starts again from the full set; clear empties both lists.
 */
package com.dravonex.fastprint.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.view.PrinterViewHolder
import com.dravonex.fastprint.models.data.printer.Printer

import kotlin.NoWhenBranchMatchedException

class NearByPrinterAdapter(private val onPrinterClickListener: PrinterViewHolder.OnPrinterClickListener) : RecyclerView.Adapter<PrinterViewHolder>() {
    private val items = ArrayList<Printer>()
    private val backupItems = ArrayList<Printer>()

    override fun onBindViewHolder(holder: PrinterViewHolder, position: Int) {
        // Set on every bind since holders are recycled; with 4 items only position 3 is marked
        // last.
        holder.isLast = position == itemCount - 1
        holder.bindData(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrinterViewHolder {
        return PrinterViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.view_printer_item, parent, false), onPrinterClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Adds to both lists without clearing, so clear must come first to replace the data; added
     * printers appear in items unfiltered until setFilter is called again.
     */
    fun addAll(printers: List<Printer>) {
        items.addAll(printers)
        backupItems.addAll(printers)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        backupItems.clear()
        notifyDataSetChanged()
    }

    fun setFilter(filter: PrinterFragment.Filter) {
        val filtered = filterPrinters(backupItems, filter)
        items.clear()
        items.addAll(filtered)
        notifyDataSetChanged()
    }

    /**
     * All hands back the input list unchanged, which setFilter copies; CarPark keeps printers with
     * parking, AllTime keeps those open 24 hours, and any other value throws
     * NoWhenBranchMatchedException.
     */
    private fun filterPrinters(items: List<Printer>, filter: PrinterFragment.Filter): List<Printer> {
        return if (filter == PrinterFragment.Filter.All) {
            items
        } else if (filter == PrinterFragment.Filter.CarPark) {
            val filteredPrinters = ArrayList<Printer>()
            for (printer in items) {
                if (printer.isHaveParking) {
                    filteredPrinters.add(printer)
                }
            }
            filteredPrinters
        } else if (filter == PrinterFragment.Filter.AllTime) {
            val filteredPrinters = ArrayList<Printer>()
            for (printer in items) {
                if (printer.isOpen24Hours) {
                    filteredPrinters.add(printer)
                }
            }
            filteredPrinters
        } else {
            throw NoWhenBranchMatchedException()
        }
    }
}
