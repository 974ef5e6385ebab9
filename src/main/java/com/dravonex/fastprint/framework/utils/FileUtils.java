package com.dravonex.fastprint.framework.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Writes the bitmap to file as a JPEG on a background thread, then calls the listener on the
     * main thread with the file's path. On a write error nothing is called and the error is
     * logged.
     */
    public static void save(final Bitmap bitmap, final File file, final ImageListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot save image to " + file, e);
                    return;
                }
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(file.getAbsolutePath());
                        }
                    });
                }
            }
        }, "save-image").start();
    }

    public interface ImageListener {
        void onComplete(String path);
    }
}
