/*
 * Stand-in for MSAL's IAccount (com.microsoft.identity.client:msal, which cannot link here): the signed-in account.
 */
package com.microsoft.identity.client;

public interface IAccount {

    String getId();

    String getUsername();

    /** The authority the account signed in at; silent token requests go there. */
    String getAuthority();
}
