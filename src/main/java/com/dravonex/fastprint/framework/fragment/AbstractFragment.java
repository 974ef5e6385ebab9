/*
 * Base fragment that gives subclasses the shared API client, analytics tracker and event bus from
 * the service locator. The client and tracker are looked up once and then cached in fields, so the
 * locator must be initialised before either is first requested.
 */
package com.dravonex.fastprint.framework.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dravonex.fastprint.analytic.GoogleTracker;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.squareup.otto.Bus;

public class AbstractFragment extends Fragment {

	private ApiClient apiClient;
	private GoogleTracker googleTracker;

	protected ApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = ServiceLocator.getInstance().getService(ApiClient.class);
		}
		return apiClient;
	}

	protected GoogleTracker getTracker() {
		if (googleTracker == null) {
			googleTracker = ServiceLocator.getInstance().getService(GoogleTracker.class);
		}
		return googleTracker;
	}

	/**
	 * Not cached, so every call does a fresh lookup in the locator.
	 */
	protected Bus getBus() {
		return ServiceLocator.getInstance().getService(Bus.class);
	}

	/**
	 * Works only while the fragment has a view, because getView() returns null before the view is
	 * created and after it is destroyed, and the call would then throw.
	 */
	protected View findViewById(int viewId) {
		return getView().findViewById(viewId);
	}
}
