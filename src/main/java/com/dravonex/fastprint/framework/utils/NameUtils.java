package com.dravonex.fastprint.framework.utils;

import java.util.UUID;

public final class NameUtils {

    private NameUtils() {
    }

    /**
     * A new random name made of letters, digits and dashes, usable as a file name.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
