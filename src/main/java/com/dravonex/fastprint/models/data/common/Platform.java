/*
 * Constant holder with one platform identifier string; cannot be instantiated.
 */
package com.dravonex.fastprint.models.data.common;

public class Platform {
    public static final String ANDROID = "android";
    private Platform() {
    }
}
