/*
 * Supplies a custom map info window for printer markers, filled from a map of markers to printers.
 * One view is inflated the first time a window is requested and reused for every marker after
 * that. Each request only rewrites the name text and the two icons' visibility.
 */
package com.dravonex.fastprint.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.dravonex.fastprint.R
import com.dravonex.fastprint.models.data.printer.Printer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class PrinterMapInfoWindow(
    private val context: Context?,
    private val printersMarker: HashMap<Int, Printer>
) :
    GoogleMap.InfoWindowAdapter {

    private var view: View? = null
    private var printerNameTextView: TextView? = null
    private var openingImageView: ImageView? = null
    private var carParkImageView: ImageView? = null

    override fun getInfoContents(marker: Marker): View? {
        // Returning null here has no effect, because getInfoWindow always returns a view and
        // replaces the whole window.
        return null
    }

    override fun getInfoWindow(marker: Marker): View {

        if (!isViewInit()) {
            initView()
        }

        // Markers are looked up by their hash code; an unknown marker gives null.
        val printer = printersMarker[marker.hashCode()]

        // For an unknown marker this reads "null ( null)", and both icons below are hidden.
        printerNameTextView?.text = "${printer?.name} ( ${printer?.locationId})"
        carParkImageView?.isVisible = printer?.isHaveParking ?: false
        openingImageView?.isVisible = printer?.isOpen24Hours ?: false

        return view!!
    }

    private fun isViewInit() = view != null

    private fun initView() {
        // There is no parent at inflate time because the map takes the returned view itself.
        view =
            LayoutInflater.from(context).inflate(R.layout.view_printer_map_infowindow, null, false)

        printerNameTextView = view?.findViewById(R.id.printerNameTextView)
        carParkImageView = view?.findViewById(R.id.carParkImageView)
        openingImageView = view?.findViewById(R.id.openingImageView)


    }

}
