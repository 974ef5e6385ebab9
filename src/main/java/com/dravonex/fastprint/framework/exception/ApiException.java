package com.dravonex.fastprint.framework.exception;

/**
 * A non-2xx answer from the API: the HTTP status code and the message read from the error body.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
