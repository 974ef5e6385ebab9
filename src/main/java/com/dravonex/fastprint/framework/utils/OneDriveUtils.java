package com.dravonex.fastprint.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravonex.fastprint.R;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

/**
 * OneDrive sign-in state. MSAL's single-account application (the configuration the OneDrive
 * screen signs in with) holds the account, but answers asynchronously; the last answer is kept in
 * preferences so isLogin can reply at once. Each isLogin call asks MSAL again, so the kept state
 * follows sign-ins made on the OneDrive screen from the next call on.
 */
public final class OneDriveUtils {

    private static final String TAG = "OneDriveUtils";
    private static final String PREFERENCE_NAME = "one-drive";
    private static final String KEY_LOGIN = "login";

    private OneDriveUtils() {
    }

    public static boolean isLogin(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        withApplication(context, new ApplicationAction() {
            @Override
            public void run(ISingleAccountPublicClientApplication application) {
                application.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
                    @Override
                    public void onAccountLoaded(IAccount activeAccount) {
                        preferences.edit().putBoolean(KEY_LOGIN, activeAccount != null).apply();
                    }

                    @Override
                    public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                        preferences.edit().putBoolean(KEY_LOGIN, currentAccount != null).apply();
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Log.w(TAG, "Cannot read the OneDrive account", exception);
                    }
                });
            }
        });
        return preferences.getBoolean(KEY_LOGIN, false);
    }

    /**
     * Forgets the OneDrive sign-in at once and signs the account out of MSAL, which drops its
     * tokens, so the next OneDrive visit asks for sign-in again.
     */
    public static void clear(Context context) {
        getPreferences(context).edit().putBoolean(KEY_LOGIN, false).apply();
        withApplication(context, new ApplicationAction() {
            @Override
            public void run(ISingleAccountPublicClientApplication application) {
                application.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                    @Override
                    public void onSignOut() {
                        Log.d(TAG, "OneDrive account signed out");
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Log.w(TAG, "OneDrive sign-out failed", exception);
                    }
                });
            }
        });
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static void withApplication(Context context, final ApplicationAction action) {
        PublicClientApplication.createSingleAccountPublicClientApplication(
                context.getApplicationContext(),
                R.raw.onedrive_auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        action.run(application);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Log.w(TAG, "MSAL init error", exception);
                    }
                });
    }

    private interface ApplicationAction {
        void run(ISingleAccountPublicClientApplication application);
    }
}
