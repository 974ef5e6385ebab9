package com.dravonex.fastprint.framework.utils;

import java.io.File;
import java.io.IOException;

public final class IOFileUtils {

    private static final String TMP_DIR_NAME = "fastprint-tmp";

    private IOFileUtils() {
    }

    /**
     * An empty file in the app's temporary directory (java.io.tmpdir, the app cache on Android),
     * named after the last segment of name so the extension is kept. A null or empty name gets a
     * generated one. An existing file with that name is emptied and reused.
     */
    public static File createTmp(String name) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), TMP_DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String fileName = name == null ? "" : new File(name).getName();
        if (fileName.isEmpty()) {
            fileName = NameUtils.generate();
        }
        File file = new File(dir, fileName);
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + file);
        }
        if (!file.createNewFile()) {
            throw new IOException("Cannot create " + file);
        }
        return file;
    }
}
