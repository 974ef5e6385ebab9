package com.dravonex.fastprint.framework.exception;

/**
 * Invalid form input. The message is meant to be shown to the user as is.
 */
public class ValidateException extends RuntimeException {

    public ValidateException(String message) {
        super(message);
    }
}
