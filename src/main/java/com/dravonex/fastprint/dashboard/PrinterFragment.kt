/*
 * Shows printers near the current location as a list, with an optional map, fetched from the API
 * and split into a favorites section and a nearby section inside one ConcatAdapter. The location
 * is read from DoubleA when the view is created and again on each LocationUpdateEvent. Swipe
 * refresh, favorite toggles, SearchPrinter events and location changes all end in fetchPrinters,
 * which rebuilds both lists and the map markers. Tapping a printer row or a marker info window
 * either returns that printer as the activity result (choose mode), passes it to an
 * OnPrinterSelectedListener and dismisses, or opens a map view intent. The injected Bus is
 * registered from onViewCreated to onDestroyView, and MainBus only from onResume to onPause.
 */
package com.dravonex.fastprint.dashboard

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.analytic.GoogleTracker
import com.dravonex.fastprint.dashboard.view.PrinterViewHolder
import com.dravonex.fastprint.databinding.FragmentPrinterBinding
import com.dravonex.fastprint.framework.api.ApiClient
import com.dravonex.fastprint.framework.event.LocationUpdateEvent
import com.dravonex.fastprint.framework.exception.ApiException
import com.dravonex.fastprint.framework.ioc.ServiceLocator
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.models.data.Status
import com.dravonex.fastprint.models.data.printer.Printer
import com.dravonex.fastprint.models.data.printer.Printers
import com.dravonex.fastprint.models.data.printer.Task
import com.dravonex.fastprint.printer.bus.SearchPrinter
import com.dravonex.fastprint.view.PreviewPrinterImageDialogFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.zxing.integration.android.IntentIntegrator
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import melvonor.imagepdfcreator.manager.MainBus
import retrofit2.Call

class PrinterFragment : DialogFragment(), SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {

    /**
     * Set to null in onDestroyView, so binding-based updates from callbacks that arrive after the
     * view is gone become no-ops.
     */
    private var binding: FragmentPrinterBinding? = null
    /**
     * These four adapters are created in onViewCreated; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nearByPrinterSectionAdapter: NearByPrinterSectionAdapter
    private lateinit var favoritePrinterSectionAdapter: FavoritePrinterSectionAdapter
    private lateinit var nearByPrinterAdapter: NearByPrinterAdapter
    private lateinit var favoritePrinterAdapter: FavoritePrinterAdapter

    /**
     * Both flags come from the fragment arguments in onCreate and default to false.
     */
    private var isMapView = false
    private var isChooseMode = false

    private var onPrinterSelectedListener: OnPrinterSelectedListener? = null
    /**
     * Resolved on first use; throws if the ServiceLocator or the service is missing.
     */
    private val tracker by lazy { ServiceLocator.getInstance()?.getService(GoogleTracker::class.java)?:throw Exception("not found") }

    /**
     * Calls are kept so they can be cancelled: the list call in onDestroyView, and the favorite
     * and single-printer calls just before each is replaced.
     */
    private var printersTask: Call<Printers>? = null

    private var favoriteTask: Call<Status>? = null
    private var printerTask: Call<Printer>? = null

    /**
     * Set in onDestroy and checked by the QR lookup callback before it touches the activity.
     */
    private var isViewHasBeenDestroyed = false

    private val apiClient by lazy { ServiceLocator.getInstance()?.getService(ApiClient::class.java)?:throw Exception("not found") }
    private val bus by lazy { ServiceLocator.getInstance()?.getService(Bus::class.java)?:throw Exception("not found") }

    /**
     * fetchPrinters dereferences this with !!, so it must be set before any fetch; onViewCreated
     * checks it before its first fetch.
     */
    private var location: Location? = null
    private var task: Task? = null
    /**
     * Favorites plus nearby printers from the last fetch, deduplicated by id; used as the source
     * for map markers.
     */
    private val printers: MutableList<Printer> = mutableListOf()

    private var mMap: GoogleMap? = null
    /**
     * Keyed by the marker's hashCode so an info-window click can look up its printer.
     */
    private val printerHashMap: HashMap<Int, Printer> = hashMapOf()

    /**
     * Applied in filterPrinters when printers are added, and pushed to both adapters by the filter
     * chips.
     */
    private var searchFilter: Filter = Filter.All

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initializes the Maps SDK before a SupportMapFragment can be created in onViewCreated.
        MapsInitializer.initialize(requireActivity())

        arguments?.let {
            isMapView = it.getBoolean("isMapView", false)
            isChooseMode = it.getBoolean("isChooseMode", false)
            // Replaces task only when the extra is present.
            if (it.getParcelable<Task>("EXTRA_TASK") != null) {
                task = it.getParcelable<Task>("EXTRA_TASK")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        // Only inflates; the binding is attached in onViewCreated.
        return LayoutInflater.from(context).inflate(R.layout.fragment_printer, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with unregister in onDestroyView, so location events are received only while the
        // view exists.
        bus.register(this)
        binding = FragmentPrinterBinding.bind(view)
        binding?.apply {
            if (isMapView) {
                panelMap.visibility = android.view.View.VISIBLE
                // onMapReady fires asynchronously, before or after printers load, so both
                // onMapReady and a successful fetch add markers.
                val mapFragment = SupportMapFragment()
                mapFragment.getMapAsync(this@PrinterFragment)
                childFragmentManager.beginTransaction().add(R.id.panel_map, mapFragment).commit()
            } else {
                panelMap.visibility = android.view.View.GONE
            }

            qrCodeView.visibility = if (isChooseMode) View.VISIBLE else View.GONE

            favoritePrinterSectionAdapter = FavoritePrinterSectionAdapter()
            nearByPrinterSectionAdapter = NearByPrinterSectionAdapter()

            favoritePrinterAdapter = FavoritePrinterAdapter(OnPrinterClickListener())
            nearByPrinterAdapter = NearByPrinterAdapter(OnPrinterClickListener())

            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.isNestedScrollingEnabled = false
            // Display order is favorites header, favorites, nearby header, nearby.
            recyclerView.adapter = ConcatAdapter(favoritePrinterSectionAdapter, favoritePrinterAdapter, nearByPrinterSectionAdapter, nearByPrinterAdapter)

            swipeRefreshLayout.setOnRefreshListener(this@PrinterFragment)
            qrCodeView.setOnClickListener(OnQRCodeClickListener())

            // Fetches now only if a location is already known; otherwise the first
            // LocationUpdateEvent starts the load.
            location = DoubleA.getInstance().location
            if (location != null) {
                fetchPrinters(null, true, null)
            }

            searchFilterAll.setOnClickListener(OnFilterChipClickListener())
            searchFilterCarPark.setOnClickListener(OnFilterChipClickListener())
            searchFilterAllTime.setOnClickListener(OnFilterChipClickListener())
        }
    }

    override fun onDestroy() {
        isViewHasBeenDestroyed = true
        super.onDestroy()
    }

    @Subscribe
    fun onLocationChange(event: LocationUpdateEvent) {
        location = DoubleA.getInstance().location
        fetchPrinters(null, true, null)
    }

    private fun fetchPrinters(name: String?, refresh: Boolean, keyword: String?) {
        binding?.swipeRefreshLayout?.isRefreshing = true
        var priceMono: Double? = null
        var priceColor: Double? = null
        // Price filters are sent only when the task's priceGroupType is "printer", and a
        // non-positive price stays null. Example: priceColor 0 and priceMono 1.5 send null and
        // 1.5.
        if (task != null && task?.priceGroupType != null && task?.priceGroupType == "printer") {
            if (task!!.priceColor > 0) {
                priceColor = task!!.priceColor
            }
            if (task!!.priceMono > 0) {
                priceMono = task!!.priceMono
            }
        }
        // The call is stored so onDestroyView can cancel it.
        printersTask = apiClient.getPrinters(name, 10, keyword, location!!.latitude, location!!.longitude, priceMono, priceColor)
        printersTask?.enqueue(object : ProgressCallback<Printers?>(context) {
            override fun onSuccess(result: Printers?) {
                binding?.swipeRefreshLayout?.isRefreshing = false
                // With refresh true, results replace everything; with false they would be
                // appended. Every call site here passes true.
                if (refresh) {
                    printers.clear()

                    favoritePrinterSectionAdapter.clear()
                    favoritePrinterAdapter.clear()

                    nearByPrinterSectionAdapter.clear()
                    nearByPrinterAdapter.clear()
                }

                result?.let { result ->
                    if (result.favorites != null) {
                        // Flags each favorite so onFavoriteClick sends an unfavorite request for
                        // it.
                        result.favorites.forEach { printer ->
                            printer.isFavorite = true
                        }
                        printers.addAll(result.favorites)

                        // add favorite printer
                        addFavoritesPrinter(result.favorites)
                    }
                    // Nearby printers skip ids already collected. Example: favorites [A, B] and
                    // page [B, C] give a nearby list of [C].
                    if (result.page != null) {
                        val all: MutableList<Printer> = mutableListOf()
                        result.page.forEach { printer ->
                            if (!printers.map { it.id }.contains(printer.id)) {
                                all.add(printer)
                            }
                        }
                        // The Nearby header is added only when at least one new printer remains,
                        // while the Favorites header is added whenever favorites is non-null, even
                        // if that list is empty.
                        if (all.isNotEmpty()) {
                            printers.addAll(all)
                            addNearByPrinter(all)
                        }
                    }

                    // Clears the map, then redraws markers for the whole combined list.
                    if (isMapView) {
                        if (mMap != null) {
                            mMap!!.clear()
                        }
                        if (printers.size > 0) {
                            addMarkers(printers)
                        }
                    }
                }
            }
        })
    }

    private fun addFavoritesPrinter(favorites: List<Printer>) {
        favoritePrinterSectionAdapter.add("Favorites")
        favoritePrinterAdapter.addAll(filterPrinters(favorites))
    }

    private fun addNearByPrinter(nearby: List<Printer>) {
        nearByPrinterSectionAdapter.add("Nearby")
        nearByPrinterAdapter.addAll(filterPrinters(nearby))
    }

    /**
     * Filters in two stages: first by the selected chip, then by the price-group rule taken from
     * the task's printer.
     */
    private fun filterPrinters(printers: List<Printer>): List<Printer> {
        val isCanNotChangeGroup = task?.printer?.isCanNotChangeGroup
        val priceGroupId = task?.printer?.priceGroupId

        val newPrinters = when (searchFilter) {
            Filter.All -> {
                printers
            }
            Filter.CarPark -> {
                val filteredPrinter = arrayListOf<Printer>()
                printers.forEach { printer ->
                    if (printer.isHaveParking) {
                        filteredPrinter.add(printer)
                    }
                }
                filteredPrinter
            }
            Filter.AllTime -> {
                val filteredPrinter = arrayListOf<Printer>()
                printers.forEach { printer ->
                    if (printer.isOpen24Hours) {
                        filteredPrinter.add(printer)
                    }
                }
                filteredPrinter
            }
        }

        // Three cases: a task printer that cannot change group, with a group id, keeps only
        // printers in that group; one that can change group drops printers that are themselves
        // locked to a group; no task printer, or a locked one without a group id, leaves the list
        // unchanged.
        return if (isCanNotChangeGroup == true && priceGroupId != null) {
            val packPrinter = arrayListOf<Printer>()
            newPrinters.forEach { printer ->
                if (printer.priceGroupId == priceGroupId) {
                    packPrinter.add(printer)
                }
            }
            packPrinter
        } else if (isCanNotChangeGroup == false) {
            val unpackPrinter = arrayListOf<Printer>()
            newPrinters.forEach { printer ->
                if (!printer.isCanNotChangeGroup) {
                    unpackPrinter.add(printer)
                }
            }
            unpackPrinter
        } else {
            newPrinters
        }
    }

    /**
     * Cancels any pending favorite call first; on success the whole list reloads so the favorites
     * section reflects the change. Only ApiException messages are shown as a toast.
     */
    private fun favoritePrinter(id: String) {
        CallUtils.cancel(favoriteTask)
        favoriteTask = apiClient.favoritePrinter(id)
        favoriteTask?.enqueue(object : ProgressCallback<Status?>(context) {
            override fun onSuccess(result: Status?) {
                onRefresh()
            }

            override fun onError(throwable: Throwable) {
                if (throwable is ApiException) {
                    Toast.makeText(this@PrinterFragment.context, throwable.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Same flow as favoritePrinter, but calls the unfavorite endpoint.
     */
    private fun unFavoritePrinter(id: String) {
        CallUtils.cancel(favoriteTask)
        favoriteTask = apiClient.unFavoritePrinter(id)
        favoriteTask?.enqueue(object : ProgressCallback<Status?>(context) {
            override fun onSuccess(result: Status?) {
                onRefresh()
            }

            override fun onError(throwable: Throwable) {
                if (throwable is ApiException) {
                    Toast.makeText(this@PrinterFragment.context, throwable.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Looks up a scanned printer id and, if the fragment has not been destroyed, returns the
     * response as the activity result and finishes the activity. The response may be null and is
     * put into the intent as it is.
     */
    private fun fetchPrinter(id: String) {
        CallUtils.cancel(printerTask)
        printerTask = apiClient.getPrinter(id)
        printerTask?.enqueue(object : ProgressCallback<Printer?>(context) {
            override fun onSuccess(result: Printer?) {
                if (isViewHasBeenDestroyed) return

                val activity = requireActivity()
                val intent = Intent()
                intent.putExtra("printer", result)
                activity.setResult(RESULT_OK, intent)
                activity.finish()
            }
        })
    }

    /**
     * Opens the printer's coordinates in any app that handles an ACTION_VIEW intent for this map
     * URI.
     */
    private fun openGoogleMap(printer: Printer) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://maps.google.com/maps?q=loc:%f,%f", printer.latitude, printer.longitude)))
        startActivity(intent)
    }

    override fun onRefresh() {
        fetchPrinters(null, true, null)
    }

    /**
     * Unregisters from the bus and cancels the list call before the binding is dropped.
     */
    override fun onDestroyView() {
        bus.unregister(this)
        CallUtils.cancel(printersTask)
        super.onDestroyView()
        binding = null
    }

    /**
     * The info-window listener is set before the permission check, so marker taps work without
     * location permission. If neither permission is granted, the method returns before enabling
     * the my-location layer and before drawing markers for printers already loaded.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.setOnInfoWindowClickListener(onInfoWindowClickListener)
        if ((ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return
        }

        mMap!!.isMyLocationEnabled = true
        mMap!!.uiSettings.isMyLocationButtonEnabled = false

        if (!printers.isEmpty()) {
            addMarkers(printers)
        }
    }

    /**
     * Every printer gets a marker, but only the first 20 markers that are actually created
     * (pinCount 0 to 19) go into the camera bounds. Example: with 25 printers, 25 markers are
     * drawn and the camera fits the first 20.
     */
    private fun addMarkers(printers: List<Printer?>?) {
        if (printers != null && !printers.isEmpty()) {
            var pinCount = 0
            val zoomBuilder = LatLngBounds.Builder()

            for (printer in printers) {
                // Elements must be non-null; a null entry throws here.
                val marker = addMarker(printer!!)
                if (marker != null && pinCount <= 19) {
                    zoomBuilder.include(marker.position)
                    pinCount++
                }
            }
            zoomForAllPin(zoomBuilder)
        }
    }

    /**
     * Returns null while the map is not ready, so that printer is neither drawn nor counted in the
     * bounds.
     */
    private fun addMarker(printer: Printer): Marker? {
        return if (mMap != null) {
            val marker = mMap!!.addMarker(MarkerOptions()
                    .position(LatLng(printer.latitude.toDouble(), printer.longitude.toDouble()))
                    .title(printer.name)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.uikit_ic_printer_entity)))
            // Falls back to key 0 when addMarker returns null.
            printerHashMap[marker?.hashCode() ?: 0] = printer
            marker
        } else {
            null
        }
    }

    /**
     * build throws IllegalStateException when no point was included, for example when every
     * addMarker call returned null. The 200 is padding in pixels around the bounds.
     */
    private fun zoomForAllPin(zoomBuilder: LatLngBounds.Builder) {
        try {
            val bounds = zoomBuilder.build()
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 200)
            if (mMap != null) {
                mMap!!.animateCamera(cu)
            }
        } catch (e: IllegalStateException) {
            // no pins were included, fall back to a fixed center
            if (mMap != null) {
                // Recenters on a fixed coordinate at the current zoom.
                mMap!!.animateCamera(CameraUpdateFactory.newLatLng(LatLng(13.7563, 100.5018)))
            }
        }
    }

    /**
     * Uses the same three-way choice as OnPrinterClickListener.onPrinterClick. An unknown marker
     * gives null and does nothing.
     */
    private val onInfoWindowClickListener = GoogleMap.OnInfoWindowClickListener { marker: Marker ->
        val printer = printerHashMap[marker.hashCode()]

        if (printer != null) {
            if (isChooseMode) {
                val activity = requireActivity()
                val intent = Intent()
                intent.putExtra("printer", printer)
                activity.setResult(RESULT_OK, intent)
                activity.finish()
            } else {
                if (onPrinterSelectedListener != null) {
                    onPrinterSelectedListener?.onSelected(printer)
                    dismiss()
                } else {
                    openGoogleMap(printer)
                }
            }
        }
    }

    /**
     * parseActivityResult returns null for other request codes, which go to super. A cancelled
     * scan has null contents and is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null) {
            if (scanResult.contents != null) {
                fetchPrinter(scanResult.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // MainBus is registered only while resumed, so SearchPrinter events posted while paused
        // are not received.
        MainBus.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        MainBus.getInstance().unregister(this)
    }

    @Subscribe
    fun onSearchPrinters(searchPrinter: SearchPrinter) {
        fetchPrinters(null, true, searchPrinter.keyword)
    }

    /**
     * Receives the chosen printer outside choose mode; the fragment dismisses itself right after
     * calling it.
     */
    interface OnPrinterSelectedListener {
        fun onSelected(printer: Printer)
    }

    private inner class OnPrinterClickListener : PrinterViewHolder.OnPrinterClickListener {
        override fun onPrinterClick(printer: Printer) {
            if (isChooseMode) {
                val activity = requireActivity()
                val intent = Intent()
                intent.putExtra("printer", printer)
                activity.setResult(RESULT_OK, intent)
                activity.finish()
            } else {
                if (onPrinterSelectedListener != null) {
                    onPrinterSelectedListener?.onSelected(printer)
                    dismiss()
                } else {
                    openGoogleMap(printer)
                }
            }
        }

        /**
         * Chooses favorite or unfavorite from the printer's current flag, logs the tap, then sends
         * the request, which ends in a full reload.
         */
        override fun onFavoriteClick(printer: Printer) {
            if (printer.isFavorite) {
                tracker.trackEvent("ui_action", "click", "unfavorite_button")
                unFavoritePrinter(printer.id)
            } else {
                tracker.trackEvent("ui_action", "click", "favorite_button")
                favoritePrinter(printer.id)
            }
        }

        override fun onPrinterImageClick(printer: Printer) {
            PreviewPrinterImageDialogFragment.newInstance(printer.imageURLs).show(childFragmentManager, null)
        }
    }

    private inner class OnQRCodeClickListener : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View) {
            tracker.trackEvent("ui_action", "click", "scan_qrcode_button");

            // Scans only QR codes with camera 0 and no beep, and keeps the barcode image. Starting
            // it from the fragment routes the result to this fragment's onActivityResult.
            val integrator = IntentIntegrator(activity)
            integrator.setDesiredBarcodeFormats("QR_CODE")
            integrator.setCameraId(0)
            integrator.setBeepEnabled(false)
            integrator.setBarcodeImageEnabled(true)
            val intent = integrator.createScanIntent()
            // request code read back by IntentIntegrator.parseActivityResult
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE)
        }
    }

    private inner class OnFilterChipClickListener : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View?) {
            // Checks the tapped chip and unchecks the other two; an unknown view id unchecks all
            // three and falls back to Filter.All.
            binding?.searchFilterAll?.isChecked = v?.id == R.id.searchFilterAll
            binding?.searchFilterCarPark?.isChecked = v?.id == R.id.searchFilterCarPark
            binding?.searchFilterAllTime?.isChecked = v?.id == R.id.searchFilterAllTime

            searchFilter = when (v?.id) {
                R.id.searchFilterCarPark -> {
                    Filter.CarPark
                }
                R.id.searchFilterAllTime -> {
                    Filter.AllTime
                }
                else -> {
                    Filter.All
                }
            }

            // The new filter goes to the adapters; filterPrinters reads searchFilter again on the
            // next fetch.
            favoritePrinterAdapter.setFilter(searchFilter)
            nearByPrinterAdapter.setFilter(searchFilter)
        }
    }

    /**
     * Sealed singletons let the when in filterPrinters cover every case without an else branch.
     */
    sealed class Filter {
        object All : Filter()
        object CarPark : Filter()
        object AllTime : Filter()
    }

    companion object {
        @JvmStatic
        fun newInstance(isMapView: Boolean, isChooseMode: Boolean, task: Task?): PrinterFragment = PrinterFragment().apply {
            arguments = bundleOf(
                    "isMapView" to isMapView,
                    "isChooseMode" to isChooseMode,
                    "EXTRA_TASK" to task
            )
        }
    }
}
