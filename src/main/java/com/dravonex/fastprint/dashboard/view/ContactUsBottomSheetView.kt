/*
 * Presents this view as a bottom sheet over a parent. show attaches it once, makes the root
 * visible and slides the container up to a translation of zero over 700 ms. dismiss slides the
 * container down by this view's height over 300 ms and then detaches the view. Tapping the
 * background calls dismiss.
 */
package com.dravonex.fastprint.dashboard.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dravonex.fastprint.databinding.ViewContactUsBottomSheetBinding

class ContactUsBottomSheetView(context: Context) : FrameLayout(context) {

	private val showDuration = 700L
	private val dismissDuration = 300L

	private val binding: ViewContactUsBottomSheetBinding = ViewContactUsBottomSheetBinding.inflate(LayoutInflater.from(context), this, true)

	init {
		binding.backgroundView.setOnClickListener {
			dismiss()
		}
		binding.bottomSheetContainer.translationY = binding.bottomSheetContainer.height.toFloat()
	}

	fun show(parent: ViewGroup) {
		// The index check stops a second show call from adding the view again, because addView
		// throws when the child already has a parent.
		if (parent.indexOfChild(this) == -1) {
			parent.addView(this)
		}
		binding.bottomSheetRoot.visibility = View.VISIBLE
		binding.bottomSheetContainer.animate().translationY(0f).setDuration(showDuration).start()
	}

	fun dismiss() {
		// The parent is looked up when the animation ends, so if the view is already detached by
		// then, nothing is removed.
		binding.bottomSheetContainer.animate().translationY(height.toFloat()).setDuration(dismissDuration)
				.withEndAction { (parent as? ViewGroup)?.removeView(this) }.start()
	}
}
