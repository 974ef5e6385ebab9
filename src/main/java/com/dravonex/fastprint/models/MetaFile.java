/*
 * Source-independent view of a listed file, implemented for Dropbox, Google Drive and local files.
 */
package com.dravonex.fastprint.models;

public interface MetaFile {
    String getTitle();
    String getUniqeFileName();
    String getUpdateDate();
    int getFileType();
    boolean isFolder();
    Object getObject();
    String getEditLink();
}
