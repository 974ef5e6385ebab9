package com.dravonex.fastprint.framework.service;

import android.content.Context;

import com.dravonex.fastprint.framework.utils.PackageUtils;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

public final class DropboxFactory {

    private DropboxFactory() {
    }

    /**
     * A Dropbox API client for the user's OAuth2 access token. The app identifies itself to
     * Dropbox by its package name and version.
     */
    public static DbxClientV2 create(Context context, String accessToken) {
        String clientIdentifier = context.getPackageName() + "/" + PackageUtils.getVersionName(context);
        DbxRequestConfig config = DbxRequestConfig.newBuilder(clientIdentifier).build();
        return new DbxClientV2(config, accessToken);
    }
}
