/*
 * Binds a section title into a printer list row, setting the text on the root view when that root
 * is a TextView.
 */
package com.dravonex.fastprint.dashboard.view

import android.view.View
import android.widget.TextView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder

class PrinterSectionViewHolder(itemView: View) : ItemViewHolder(itemView) {
    private val titleTextView = itemView.findViewById<View>(R.id.titleTextView) as? TextView

    override fun bindData(data: Any?) {
        // The untyped data is cast to a nullable String, so any other type throws
        // ClassCastException.
        bindData(data as String?)
    }

    fun bindData(title: String?) {
        super.bindData(title)
        (itemView as? TextView)?.text = title
    }
}
