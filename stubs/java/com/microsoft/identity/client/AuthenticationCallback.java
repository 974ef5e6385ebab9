/*
 * Stand-in for MSAL's AuthenticationCallback (com.microsoft.identity.client:msal, which cannot link here): the
 * answer of an interactive sign-in, which the user may also cancel.
 */
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {

    void onCancel();
}
