/*
 * Holds app-wide settings in the "app-pref" shared preferences, each cached in a field. Setters
 * update the field and storage together, and getters read storage only while the field is still
 * null.
 */
package com.dravonex.fastprint.framework.preference;

import android.content.Context;

import com.dravonex.fastprint.R;

public class AppPreference {

	private final SimplePreference simplePreference;
	private Boolean sdCard;
	private String lastAnnouncementDisplay;
	private String locale;
	private Context context;

	public AppPreference(Context context) {
		this.context = context;
		simplePreference = new SimplePreference(context, "app-pref");
	}

	public void setSdCard(Boolean sdCard) {
		this.sdCard = sdCard;
		simplePreference.setBoolean("key-sd-card", sdCard);
	}

	public void setLastAnnouncementDisplay(String lastAnnouncementDisplay) {
		this.lastAnnouncementDisplay = lastAnnouncementDisplay;
		simplePreference.setString("key-announcement", lastAnnouncementDisplay);
	}

	public String getLastAnnouncementDisplay() {
		if (lastAnnouncementDisplay == null) {
			// An empty default means the cache is never null after the first read, so storage is
			// not consulted again.
			lastAnnouncementDisplay = simplePreference.getString("key-announcement", "");
		}
		return lastAnnouncementDisplay;
	}

	public String getLocale() {
		if (locale == null) {
			// When no locale has been saved, falls back to the default_language_code resource;
			// that value is then cached, but it is not written to storage.
			locale = simplePreference.getString("key-locale", context.getString(R.string.default_language_code));
		}
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
		simplePreference.setString("key-locale", locale);
	}
}
