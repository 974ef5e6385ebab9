/*
 * Stand-in for the R class of MSAL common (com.microsoft.identity:common, which cannot link here): the one resource
 * the project's SilentAuthorizationActivity names, the library's TransparentActivityTheme, which the app's own
 * styles.xml defines.
 */
package com.microsoft.identity.common;

public final class R {

    private R() {
    }

    public static final class style {
        public static final int TransparentActivityTheme = com.dravonex.fastprint.R.style.TransparentActivityTheme;

        private style() {
        }
    }
}
