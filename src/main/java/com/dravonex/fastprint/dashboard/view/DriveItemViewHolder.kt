/*
 * Binds one RemoteUiDrive into a row with an image, a title and a new marker, and reports row taps
 * to the listener. bindData stores the item that the click handler reads, so a tap before any
 * bind, or after binding null, reports nothing.
 */
package com.dravonex.fastprint.dashboard.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder

class DriveItemViewHolder(itemView: View, onDriveItemClickListener: OnDriveItemClickListener) : ItemViewHolder(itemView) {
	private var uiDrive: RemoteUiDrive? = null
	private val imageView: ImageView
	private val textView: TextView
	private val newView: View

	init {
		imageView = itemView.findViewById(R.id.imageView)
		textView = itemView.findViewById(R.id.textView)
		newView = itemView.findViewById(R.id.newView)

		itemView.setOnClickListener {
			uiDrive?.let {
				onDriveItemClickListener.onDriveItemClicked(it)
			}
		}
	}

	override fun bindData(data: Any?) {
		bindData(data as RemoteUiDrive?)
	}

	fun bindData(uiDrive: RemoteUiDrive?) {
		this.uiDrive = uiDrive
		// Only an explicit true shows the marker; false and a null item both hide it.
		newView.visibility = if (uiDrive?.isNew == true) View.VISIBLE else View.GONE

		textView.text = uiDrive?.title

		// Glide loads into the same ImageView on every bind, so the new request replaces any
		// earlier one for a recycled row.
		Glide.with(itemView.context).load(uiDrive?.url).fitCenter().dontAnimate().into(imageView)
	}

	interface OnDriveItemClickListener {
		fun onDriveItemClicked(uiDrive: RemoteUiDrive)
	}
}
