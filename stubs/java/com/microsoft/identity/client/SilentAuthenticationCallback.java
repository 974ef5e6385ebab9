/*
 * Stand-in for MSAL's SilentAuthenticationCallback (com.microsoft.identity.client:msal, which cannot link here).
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
