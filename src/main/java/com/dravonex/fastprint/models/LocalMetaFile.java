/*
 * Adapts a java.io.File on the device to MetaFile. It has no update date or edit link, so those
 * return an empty string and null.
 */
package com.dravonex.fastprint.models;

import com.dravonex.fastprint.framework.utils.DocumentUtils;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class LocalMetaFile implements MetaFile {
    private final File file;

    public LocalMetaFile(File file) {
        this.file = file;
    }

    @Override
    public String getTitle() {
        return file.getName();
    }

    @Override
    public String getUniqeFileName() {
        return UUID.randomUUID().toString()+
                System.currentTimeMillis()+"."+
                FilenameUtils.getExtension(file.getName());
    }

    @Override
    public String getUpdateDate() {
        return "";
    }

    @Override
    public int getFileType() {
        return DocumentUtils.getFileType(file.getName());
    }

    @Override
    public boolean isFolder() {
        // isDirectory is false both for regular files and for paths that do not exist.
        return file.isDirectory();
    }

    @Override
    public Object getObject() {
        return file;
    }

    @Override
    public String getEditLink() {
        return null;
    }
}
