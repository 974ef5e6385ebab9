/*
 * Shows a group title as a section header in the form list; binding null clears the text, and the
 * holder sets no click listener.
 */
package com.dravonex.fastprint.drive.adapter

import android.view.View
import android.widget.TextView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.UiFormGroup

class FormGroupViewHolder(itemView: View) : ItemViewHolder(itemView) {

    private var groupTextView: TextView? = itemView.findViewById(R.id.groupTextView)

    override fun bindData(data: Any?) {
        bindData(data as UiFormGroup.Group?)
    }

    fun bindData(data: UiFormGroup.Group?) {
        groupTextView?.text = data?.title
    }
}
