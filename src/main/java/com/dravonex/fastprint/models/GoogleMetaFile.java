/*
 * Wraps a Google Drive API File as a MetaFile, taking the title, edit link and folder status from
 * the Drive record. The file type is chosen from the MIME type for native Sheets and Docs, and
 * from the name's extension for everything else. The modified time is turned into a Date once and
 * reused.
 */
package com.dravonex.fastprint.models;

import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.framework.utils.DocumentUtils;
import com.google.api.services.drive.model.File;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class GoogleMetaFile implements MetaFile {
    /**
     * MIME type that isFolder compares against exactly to detect Drive folders.
     */
    private static final String MIME_TYPE = "application/vnd.google-apps.folder";

    private final File file;
    private Date date;

    public GoogleMetaFile(File file) {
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
        // A missing modified time gives an empty string rather than a formatted date.
        if(file.getModifiedTime() == null)
            return "";

        if(date == null) {
            // DateTime.getValue gives epoch milliseconds; the Date is built on the first call
            // only.
            date = new Date(file.getModifiedTime().getValue());
        }
        return DateFormatUtils.format(date);
    }

    @Override
    public int getFileType() {
        // Google Sheets and Docs have no file extension, so they get fixed type codes
        switch (file.getMimeType()) {
            case "application/vnd.google-apps.spreadsheet":
                return 6;
            case "application/vnd.google-apps.document":
                return 5;
            // Any other MIME type, such as an uploaded PDF, is typed by its file name.
            default:
                return DocumentUtils.getFileType(file.getName());
        }
    }

    @Override
    public boolean isFolder() {
        return file.getMimeType().equals(MIME_TYPE);
    }

    @Override
    public String getEditLink() {
        return file.getWebViewLink();
    }

    @Override
    public Object getObject() {
        return file;
    }

}
