package com.dravonex.fastprint.models.data;

/**
 * Plain answer of the calls that return no data, and the body of an error answer. message is the
 * text shown to the user; tmnErrorCode is set only by TrueMoney payment errors (1 balance too low,
 * 2 transaction not supported) and is null otherwise.
 */
public class Status {
    private String message;
    private Integer tmnErrorCode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getTmnErrorCode() {
        return tmnErrorCode;
    }
}
