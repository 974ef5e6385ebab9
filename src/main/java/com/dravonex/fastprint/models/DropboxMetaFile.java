/*
 * Adapts a Dropbox SDK Metadata entry to the MetaFile interface. Title, file type and folder
 * status come from the entry's name and its subtype. The modified date is converted once from the
 * file's client-modified time and then cached in the date field.
 */
package com.dravonex.fastprint.models;

import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.framework.utils.DocumentUtils;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class DropboxMetaFile implements MetaFile {
    private final Metadata metadata;
    /**
     * Cached client-modified time; null until getUpdateDate first runs on a file entry.
     */
    private Date date;
    public DropboxMetaFile(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public String getTitle() {
        return metadata.getName();
    }

    @Override
    public String getUniqeFileName() {
        return UUID.randomUUID().toString()+
                System.currentTimeMillis()+"."+
                FilenameUtils.getExtension(metadata.getName());
    }

    @Override
    public String getUpdateDate() {
        // Only file entries carry a modified time; folders and other metadata subtypes get an
        // empty string.
        if(metadata instanceof FileMetadata) {
            if(date == null) {
                date = new Date(((FileMetadata) metadata)
                        .getClientModified().getTime());
            }
            return DateFormatUtils.format(date);
        }
        return "";
    }

    @Override
    public int getFileType() {
        return DocumentUtils.getFileType(metadata.getName());
    }

    @Override
    public boolean isFolder() {
        return metadata instanceof FolderMetadata;
    }

    @Override
    public Object getObject() {
        // Returns the wrapped SDK object, which callers can cast back to Metadata.
        return metadata;
    }

    @Override
    public String getEditLink() {
        return null;
    }

}
