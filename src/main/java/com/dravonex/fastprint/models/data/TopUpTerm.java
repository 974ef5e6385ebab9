/*
 * Serializable holder for a top-up term's text in two fields, value and valueEN. It has a
 * no-argument constructor and setters, so it can be built empty and filled afterwards.
 */
package com.dravonex.fastprint.models.data;

import java.io.Serializable;

public class TopUpTerm implements Serializable {

    private String value;
    private String valueEN;

    public TopUpTerm() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueEN() {
        return valueEN;
    }

    public void setValueEN(String valueEN) {
        this.valueEN = valueEN;
    }
}
