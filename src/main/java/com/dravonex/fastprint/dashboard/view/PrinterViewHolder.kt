/*
 * Binds one Printer into a list row showing its name and location id, a place icon, a favorite
 * toggle, the distance from the current location, facility badges and an expandable photo strip.
 * Click handlers are set up once in init and read the printer stored by the latest bindData, so
 * taps before any bind are ignored. isFavoriteSection and isLast are read only inside bindData, so
 * callers must set them before binding.
 */
package com.dravonex.fastprint.dashboard.view

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.data.printer.Printer

class PrinterViewHolder(itemView: View, onPrinterClickListener: OnPrinterClickListener) : ItemViewHolder(itemView) {
    /**
     * In a favorite section the place icon turns black when the printer is not ready; in other
     * sections it stays blue.
     */
    var isFavoriteSection: Boolean = false
    /**
     * Selects the background with rounded bottom corners for the final row, instead of the
     * underline background.
     */
    var isLast: Boolean = false

    private val titleTextView: TextView
    private val favoriteView: ImageView
    private val distanceView: TextView
    private val placeIconView: ImageView
    private val showImageLayout: View?
    private val photosPreviewLayout: LinearLayout?

    private val topUpView: View?
    private val carParkView: View?
    private val twentyFourHourView: View?

    private var printer: Printer? = null

    init {
        titleTextView = itemView.findViewById(R.id.titleTextView)
        favoriteView = itemView.findViewById(R.id.statusTextView)
        distanceView = itemView.findViewById(R.id.distanceView)
        placeIconView = itemView.findViewById(R.id.placeIconView)
        showImageLayout = itemView.findViewById(R.id.showImageLayout)
        // The cast gives null when the view is missing or is not a LinearLayout, and every use of
        // this field is null-safe.
        photosPreviewLayout = itemView.findViewById<View>(R.id.photosPreviewLayout) as? LinearLayout

        topUpView = itemView.findViewById(R.id.topUpView)
        carParkView = itemView.findViewById(R.id.carParkView)
        twentyFourHourView = itemView.findViewById(R.id.twentyFourHourView)

        showImageLayout?.setOnClickListener {
            showPhotosLayout()
        }

        photosPreviewLayout?.setOnClickListener {
            printer?.let {
                onPrinterClickListener.onPrinterImageClick(printer = it)
            }
        }

        // A row tap reaches the listener only while the printer's status is exactly "Ready".
        itemView.setOnClickListener {
            printer?.let { printer ->
                if (isPrinterReady()) {
                    onPrinterClickListener.onPrinterClick(printer)
                }
            }
        }

        favoriteView.setOnClickListener {
            printer?.let { printer ->
                onPrinterClickListener.onFavoriteClick(printer = printer)
            }
        }
    }

    override fun bindData(data: Any?) {
        bindData(data as Printer?)
    }

    fun bindData(printer: Printer?) {
        super.bindData(printer)
        if (isLast) {
            itemView.setBackgroundResource(R.drawable.clickable_white_frame_corner_8_bottom)
        } else {
            itemView.setBackgroundResource(R.drawable.clickable_shape_white_underline)
        }
        // The location is read from the shared instance on each bind; when it is null, the whole
        // distance block is skipped.
        val location = DoubleA.getInstance().location

        this.printer = printer
        titleTextView.text = "${printer?.name} (${printer?.locationId})"
        if (isFavoriteSection) {
            placeIconView.setImageResource(if (!isPrinterReady()) R.drawable.ic_place_black_24dp else R.drawable.ic_place_blue_24dp)
        } else {
            placeIconView.setImageResource(R.drawable.ic_place_blue_24dp)
        }
        favoriteView.setImageResource(if (printer?.isFavorite == true) R.drawable.ic_favorite else R.drawable.ic_favorite_border)
        if (location != null) {
            var distance = 0f
            if (printer != null) {
                // The getDistance result is divided by 1000 before display. For example, 2500
                // gives 2.5, shown as "2.50 km". A null printer keeps 0, and any result above 1000
                // shows ">1000 km".
                distance = printer.getDistance(location) / 1000
            }
            if (distance > 1000) {
                distanceView.text = Html.fromHtml(">1000 km")
            } else {
                distanceView.text = Html.fromHtml(String.format("%.02f", distance) + " km")
            }
        }

        // Process the facility display
        topUpView?.visibility = if (printer != null && printer.isHaveTopup) View.VISIBLE else View.GONE
        // Each badge is shown only for a non-null printer whose flag is true, so binding null
        // hides all three.
        carParkView?.visibility = if (printer != null && printer.isHaveParking) View.VISIBLE else View.GONE
        twentyFourHourView?.visibility = if (printer != null && printer.isOpen24Hours) View.VISIBLE else View.GONE

        // Process photo display; a recycled row drops the strip the previous printer opened.
        showImageLayout?.visibility = if (printer != null && !printer.imageURLs.isNullOrEmpty()) View.VISIBLE else View.GONE
        photosPreviewLayout?.visibility = View.GONE
        photosPreviewLayout?.removeAllViews()
    }

    /**
     * Rebuilds the strip on every tap, so repeated taps never stack images. It uses at most the
     * first three URLs, each in a new ImageView that Glide fills, with the placeholder drawable
     * shown while loading and on error.
     */
    private fun showPhotosLayout() {
        photosPreviewLayout?.visibility = View.VISIBLE
        photosPreviewLayout?.removeAllViews()

        printer?.imageURLs?.take(3)?.forEachIndexed { index, imageURL ->
            val imageView = ImageView(itemView.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // The first image has no left margin; each later one is spaced by spaceSmall.
            val leftSpaceSmall = if (index > 0) itemView.context.resources.getDimensionPixelOffset(R.dimen.spaceSmall) else 0
            photosPreviewLayout?.addView(imageView, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(leftSpaceSmall, 0, 0, 0)
            })
            Glide.with(itemView.context)
                    .load(imageURL)
                    .placeholder(R.drawable.printer_photo_placeholder)
                    .error(R.drawable.printer_photo_placeholder)
                    .into(imageView)
        }
    }

    /**
     * The comparison is exact and case-sensitive, and a null printer or a null status counts as
     * not ready.
     */
    private fun isPrinterReady(): Boolean {
        return printer?.status == "Ready"
    }

    interface OnPrinterClickListener {
        fun onFavoriteClick(printer: Printer)
        fun onPrinterClick(printer: Printer)
        fun onPrinterImageClick(printer: Printer)
    }
}
