/*
 * Stand-in for MSAL's IAuthenticationResult (com.microsoft.identity.client:msal, which cannot link here).
 */
package com.microsoft.identity.client;

public interface IAuthenticationResult {

    String getAccessToken();

    IAccount getAccount();
}
