/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, package com.downloader), which is not served here:
 * see PRDownloader.java.
 */
package com.downloader;

/** Told on the main thread when the file is complete on disk, or why it could not be downloaded. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
