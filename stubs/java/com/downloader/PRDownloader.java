/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, package com.downloader), which is not served here.
 * A small working replacement with the members the app calls: download(url, dirPath, fileName).build(), the four
 * listener setters and start(OnDownloadListener). start() fetches the URL over HTTP(S) on a background thread into
 * dirPath/fileName (the folder is created, an existing file is replaced once the download is complete) and calls
 * the listeners on the main thread: onStartOrResume, onProgress as bytes arrive, then onDownloadComplete or onError.
 * Nothing in the app pauses or cancels a download, so the pause and cancel listeners are kept but never told.
 */
package com.downloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class PRDownloader {

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
