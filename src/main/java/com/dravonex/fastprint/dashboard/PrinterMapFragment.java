/*
 * Shows nearby printers as markers on a Google map inside a dialog fragment and lets the user
 * either pick one or open its position in an external map app. The map is created as a child
 * fragment and arrives asynchronously through onMapReady, while printer pages are fetched from the
 * API once a device location is known, on a location event, on refresh and on a keyword search
 * event. Fetched printers build up in the printers list, and each redraw clears the map, sorts
 * that list by distance and adds a marker per printer. Markers are tied back to their printers
 * through printerHashMap, keyed by the marker's hash code, which both the info window adapter and
 * the info window click listener use.
 */
package com.dravonex.fastprint.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.event.LocationUpdateEvent;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.models.data.printer.Printer;
import com.dravonex.fastprint.models.data.printer.Printers;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.printer.bus.SearchPrinter;
import com.dravonex.fastprint.view.PrinterMapInfoWindow;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvonor.imagepdfcreator.manager.MainBus;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

public class PrinterMapFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {

    private FrameLayout pannelMap;

    private ApiClient apiClient;

    private boolean isChooseMode = false;

    private Task task;

    private Location location;

    private PrinterComparator comparator = new PrinterComparator();

    private GoogleMap mMap;

    private List<Printer> printers = new ArrayList<>();

    /**
     * Maps a marker's hashCode() to the printer it was drawn for; filled by addMarker and read
     * when an info window is clicked.
     */
    private HashMap<Integer, Printer> printerHashMap = new HashMap<>();

    /**
     * Latest in-flight request, kept so onDestroyView can cancel it.
     */
    private Call<Printers> printersTask;

    /**
     * The two argument keys written here are the ones onCreate reads back.
     */
    public static PrinterMapFragment newInstance(boolean isChooseMode, Task task) {
        Bundle args = new Bundle();
        args.putBoolean("isChooseMode", isChooseMode);
        args.putParcelable("EXTRA_TASK", task);

        PrinterMapFragment printersMapFragment = new PrinterMapFragment();
        printersMapFragment.setArguments(args);

        return printersMapFragment;
    }

    public PrinterMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes the Maps SDK before any BitmapDescriptorFactory call, since markers may be
        // built before the map fragment has loaded.
        MapsInitializer.initialize(getActivity());

        if (getArguments() != null) {
            isChooseMode = getArguments().getBoolean("isChooseMode", false);

            if (getArguments().get("EXTRA_TASK") != null) {
                task = getArguments().getParcelable("EXTRA_TASK");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Context context = getContext();

        LayoutInflater contextInflater = LayoutInflater.from(context);
        View fragmentView = contextInflater.inflate(R.layout.fragment_printer_map, container, false);
        pannelMap = fragmentView.findViewById(R.id.panel_map);

        SupportMapFragment mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);

        // The map fragment is hosted in panel_map; once it loads, getMapAsync calls back into
        // onMapReady, which sets mMap.
        getChildFragmentManager().beginTransaction().add(R.id.panel_map, mapFragment).commit();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and unregistered in onDestroyView, so location events are received for
        // the lifetime of the view.
        getBus().register(this);

        location = DoubleA.getInstance().getLocation();

        // Without a stored location the first fetch waits for a LocationUpdateEvent, because
        // fetchPrinters needs latitude and longitude.
        if (location != null) {
            fetchPrinters(null, true, null);
        }
    }

    @Subscribe
    public void onLocationChange(LocationUpdateEvent event) {
        Location location = DoubleA.getInstance().getLocation();

        // On the first location after the map is ready, already loaded printers are redrawn so
        // they are re-sorted by distance from the new location; every event then fetches a fresh
        // first page.
        if (mMap != null && this.location == null && printers != null) {
            this.location = location;

            mMap.clear();
            addMarkers(printers);

        } else {
            this.location = location;
        }

        fetchPrinters(null, true, null);
    }

    private void fetchPrinters(final String cursor, final boolean refresh, String keyWord) {

        Double priceColor = null;
        Double priceMono = null;

        // Price filters are only sent when the task's price group type is "printer", and a price
        // of zero or less is sent as null.
        if (task != null && task.getPriceGroupType() != null && task.getPriceGroupType().equals("printer")) {
            if (task.getPriceColor() > 0.0)
                priceColor = task.getPriceColor();

            if (task.getPriceMono() > 0.0)
                priceMono = task.getPriceMono();
        }
        // A null cursor requests the first page, with a page size of 10.
        printersTask = getApiClient().getPrinters(cursor, 10, keyWord, location.getLatitude(), location.getLongitude(), priceMono, priceColor);

        printersTask.enqueue(new ProgressCallback<Printers>(getContext()) {
            @Override
            public void onSuccess(Printers data) {
                // On refresh the old list and its markers are cleared before the response is
                // checked. A response without a page therefore leaves the list and the map empty.
                if (refresh) {
                    printers.clear();
                    if (mMap != null) {
                        mMap.clear();
                    }
                }

                if (data == null || data.getPage() == null) return;

                // Favorites are placed ahead of the regular page results.
                List<Printer> printers = new ArrayList<>();
                if (data.getFavorites() != null) {
                    printers.addAll(data.getFavorites());
                }
                if (data.getPage() != null) {
                    printers.addAll(data.getPage());
                }

                // Results are appended to the field list, so the markers drawn below cover every
                // printer kept since the last refresh, not just this response.
                PrinterMapFragment.this.printers.addAll(printers);

                if(mMap != null) {
                    // The map is cleared before redrawing, because addMarkers adds a marker for
                    // every printer in the list, including ones already shown.
                    mMap.clear();
                    addMarkers(PrinterMapFragment.this.printers);
                }
            }
        });
    }

    private void openGoogleMap(Printer printer){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?q=loc:%f,%f", printer.getLatitude(), printer.getLongitude())));
        startActivity(intent);
    }

    public interface OnPrinterSelectedListener {
    }

    @Override
    public void onRefresh() {
        fetchPrinters(null, true, null);
    }


    @Override
    public void onDestroyView() {
        getBus().unregister(this);

        // Cancels any pending request so its callback does not run after the view is gone.
        CallUtils.cancel(printersTask);

        super.onDestroyView();
    }

    /**
     * Orders printers by their distance from the fragment's current location, nearest first.
     */
    private class PrinterComparator implements Comparator<Printer> {
        @Override
        public int compare(Printer lhs, Printer rhs) {
            if (location != null)
                return Float.compare(lhs.getDistance(location), rhs.getDistance(location));
            else
                return 1;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        initMap();
    }

    private void initMap() {
        // Clicking an info window either returns the printer or opens it in an external map,
        // depending on isChooseMode.
        mMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
        // The adapter is given the same marker-to-printer map that addMarker fills.
        mMap.setInfoWindowAdapter(new PrinterMapInfoWindow(getContext(), printerHashMap));

        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Enable MyLocation
        String[] locationPermission = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        // The my-location layer is only enabled when both the coarse and the fine location
        // permissions are granted.
        if (EasyPermissions.hasPermissions(getContext(), locationPermission)) {
            mMap.setMyLocationEnabled(true);
        }

        // Printers that were loaded before the map was ready are drawn here.
        if(printers != null && printers.size() > 0) {
            addMarkers(printers);
        }
    }

    public Marker addMarker(final Printer printer) {

        if(mMap != null) {
            MarkerOptions markerOpt = new MarkerOptions().position(
                    new LatLng(printer.getLatitude(), printer.getLongitude()));
            markerOpt.title(printer.getName());
            markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_marker));
            final Marker marker = mMap.addMarker(markerOpt);
            // The marker's hash code is the key the click listener later uses to find this
            // printer.
            printerHashMap.put(marker.hashCode(), printer);
            return marker;
        }

        return null;
    }
    private void addMarkers(List<Printer> items) {
        if(items != null && items.size() > 0) {
            // Sorts the list in place, so the nearest printers come first and are the ones that
            // set the camera bounds.
            Collections.sort(items, comparator);

            int count = 0;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Printer printer : items) {

                Marker marker = addMarker(printer);

                // Only the first 20 markers count towards the camera bounds
                if (marker != null) {
                    // With 35 printers, all 35 markers are drawn but only the 20 nearest shape the
                    // bounds.
                    if(count <= 19) {
                        builder.include(marker.getPosition());
                        count++;
                    }
                }
            }

            zoomForAllPin(builder);
        }
    }

    public void zoomForAllPin(LatLngBounds.Builder builder) {

        Log.d("Zoom : "," Lat "+ builder.build().getCenter().latitude);

        try {
            // Fits the bounds with 200 pixels of padding; animateCamera with padded bounds throws
            // IllegalStateException if the map has not been laid out yet, which is caught here.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);

            if(mMap != null) {
                mMap.animateCamera(cu);
            }
        }
        catch (IllegalStateException ex){
            ex.printStackTrace();
        }

    }
    GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {

            // A marker that is not in the map, such as one from an earlier clear, finds no
            // printer, and the click does nothing.
            Printer printer = printerHashMap.get(marker.hashCode());

            if(printer != null ){

                if(isChooseMode)
                {
                    // In choose mode the chosen printer is returned to the hosting activity under
                    // the key "printer" with RESULT_OK, and that activity is finished.
                    final Activity activity = getActivity();

                    Intent data = new Intent();
                    data.putExtra("printer",printer);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }else {
                    openGoogleMap(printer);
                }
            }
        }
    };

    /**
     * The API client is looked up once and cached, while getBus looks up the bus again on each
     * call.
     */
    protected ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = ServiceLocator.getInstance().getService(ApiClient.class);
        }
        return apiClient;
    }


    protected Bus getBus() {
        return ServiceLocator.getInstance().getService(Bus.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Search events arrive through a second bus that is only registered while the fragment is
        // resumed.
        MainBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onSearchPrinters(SearchPrinter searchPrinter) {

        // A search replaces the current list with the first page that matches the keyword.
        fetchPrinters(null, true, searchPrinter.getKeyword());

    }

}
