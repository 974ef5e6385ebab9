/*
 * Public entry points into the package-private locator methods: init registers the standard
 * services, and initDropbox adds or replaces the Dropbox client built from a token.
 */
package com.dravonex.fastprint.framework.ioc;

import android.content.Context;

import com.dravonex.fastprint.framework.service.DropboxFactory;
import com.dropbox.core.v2.DbxClientV2;

public abstract class ServiceLocatorUtils {

	public static void init(Context context) {
		ServiceLocator.getInstance().init(context);
	}
	
	public static void initDropbox(Context context, String token) {
		ServiceLocator.getInstance().putService(DbxClientV2.class, 
				DropboxFactory.create(context, token));
	}
}
