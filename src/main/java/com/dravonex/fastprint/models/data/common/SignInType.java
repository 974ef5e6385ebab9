/*
 * String constants for the email, Facebook and LINE sign-in types; the class cannot be
 * instantiated.
 */
package com.dravonex.fastprint.models.data.common;

public class SignInType {
    public static final String EMAIL = "email";
    public static final String FACEBOOK = "facebook";
    public static final String LINE = "line";

    private SignInType() {
    }

}
