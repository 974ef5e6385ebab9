/*
 * Stand-in for MSAL's MsalException (com.microsoft.identity.client:msal, which cannot link here): a failed MSAL
 * call, with MSAL's error code.
 */
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
