/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, package com.downloader), which is not served here:
 * see PRDownloader.java.
 */
package com.downloader;

/** Told on the main thread when the download was cancelled. */
public interface OnCancelListener {
    void onCancel();
}
