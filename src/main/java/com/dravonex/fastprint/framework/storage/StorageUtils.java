package com.dravonex.fastprint.framework.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageUtils {

    private static final String APP_DATA_SEGMENT = "/Android/data/";

    private StorageUtils() {
    }

    /**
     * Root paths of the mounted external volumes other than the primary one (SD cards, USB
     * drives), e.g. "/storage/1A2B-3C4D". Empty when there is none.
     */
    public static String[] getExternalStorageDirectories(Context context) {
        List<String> results = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File appDir : appDirs) {
                // An unmounted volume is reported as null.
                if (appDir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDir))) {
                    continue;
                }
                String path = appDir.getAbsolutePath();
                int index = path.indexOf(APP_DATA_SEGMENT);
                if (index <= 0) {
                    continue;
                }
                String root = path.substring(0, index);
                if (!root.equals(primary) && !results.contains(root)) {
                    results.add(root);
                }
            }
        }
        return results.toArray(new String[0]);
    }
}
