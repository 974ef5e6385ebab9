/*
 * Binds a section title into a row whose root view is a TextView, and can push that row down with
 * a top margin.
 */
package com.dravonex.fastprint.dashboard.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dravonex.fastprint.framework.view.ItemViewHolder

class DriveItemSectionViewHolder(itemView: View, topMargin: Int? = null) : ItemViewHolder(itemView) {
	init {
		// When a top margin is given, the row's layout params are replaced by full-width,
		// wrap-content params that carry only that top margin.
		topMargin?.let {
			val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			layoutParams.setMargins(0, topMargin, 0, 0)
			itemView.layoutParams = layoutParams
		}
	}

	override fun bindData(data: Any?) {
		bindData(data as String?)
	}

	fun bindData(title: String?) {
		super.bindData(title)
		(itemView as? TextView)?.text = title
	}
}
