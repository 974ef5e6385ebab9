/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, package com.downloader), which is not served here:
 * see PRDownloader.java.
 */
package com.downloader;

/** Why a download failed: the server answered an error status, or the connection or file failed. */
public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final String message;

    Error(boolean serverError, boolean connectionError, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{serverError=" + serverError + ", connectionError=" + connectionError
                + ", message=" + message + "}";
    }
}
