package com.dravonex.fastprint.models.data;

/**
 * Consent text answered by the consents endpoint, in Thai and English. version is what the user accepts.
 */
public class Consent {
    private int version;
    private String contentTH;
    private String contentEN;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContentTH() {
        return contentTH;
    }

    public void setContentTH(String contentTH) {
        this.contentTH = contentTH;
    }

    public String getContentEN() {
        return contentEN;
    }

    public void setContentEN(String contentEN) {
        this.contentEN = contentEN;
    }
}
