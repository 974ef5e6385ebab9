package com.dravonex.fastprint.framework.utils;

import android.os.AsyncTask;

public final class AsyncTaskUtils {

    private AsyncTaskUtils() {
    }

    /**
     * Cancels the task, interrupting it if it is running. A null task is ignored.
     */
    public static void cancel(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
