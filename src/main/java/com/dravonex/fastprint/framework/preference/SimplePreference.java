/*
 * Thin wrapper over a private SharedPreferences file that stores strings, booleans, and objects as
 * Gson JSON. The object methods use the Gson registered in the service locator, so the locator
 * must be initialised first. Writes use apply(), which updates memory at once and persists in the
 * background.
 */
package com.dravonex.fastprint.framework.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

public class SimplePreference {

    private SharedPreferences preference;

    public SimplePreference(Context context, String pref) {
        preference = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preference.getString(key, defaultValue);
    }

    public void setString(String key, String sentence) {
        preference.edit().putString(key, sentence).apply();
    }

    public void setBoolean(String key, Boolean value) {
        // putBoolean takes a primitive, so passing a null Boolean throws a NullPointerException
        // when it is unboxed.
        preference.edit().putBoolean(key, value).apply();
    }

    public void setObject(String key, Object object) {
        String jsonString = getGson().toJson(object);
        preference.edit().putString(key, jsonString).apply();
    }

    public Object getObject(String key, Class clazz) {
        Object obj = null;
        String json = preference.getString(key, null);
        // A missing or empty entry returns null, and so does JSON that Gson cannot parse into
        // clazz.
        if (StringUtils.isNotEmpty(json)) {
            try {
                obj = getGson().fromJson(json, clazz);
            } catch (Exception e) {
                obj = null;
            }
        }
        return obj;
    }

    private Gson getGson() {
        return ServiceLocator.getInstance().getService(Gson.class);
    }

	public void clear() {
		// Removes every key in this preference file only; other files are not touched.
		preference.edit().clear().apply();
	}
}
