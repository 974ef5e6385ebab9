package com.dravonex.fastprint.framework.utils;

import org.apache.commons.io.FilenameUtils;

import java.util.Locale;

/**
 * File type codes by file name extension, as used by the drive lists and filters:
 * 1 Word, 2 PowerPoint, 3 Excel, 4 PDF, 7 JPEG image, 8 PNG image, -1 not printable.
 * 5 (Google Docs) and 6 (Google Sheets) have no extension and are set by GoogleMetaFile.
 */
public final class DocumentUtils {

    public static final int TYPE_UNSUPPORTED = -1;
    public static final int TYPE_WORD = 1;
    public static final int TYPE_POWER_POINT = 2;
    public static final int TYPE_EXCEL = 3;
    public static final int TYPE_PDF = 4;
    public static final int TYPE_JPEG = 7;
    public static final int TYPE_PNG = 8;

    private DocumentUtils() {
    }

    public static int getFileType(String fileName) {
        if (fileName == null) {
            return TYPE_UNSUPPORTED;
        }
        switch (FilenameUtils.getExtension(fileName).toLowerCase(Locale.US)) {
            case "doc":
            case "docx":
                return TYPE_WORD;
            case "ppt":
            case "pptx":
                return TYPE_POWER_POINT;
            case "xls":
            case "xlsx":
                return TYPE_EXCEL;
            case "pdf":
                return TYPE_PDF;
            case "jpg":
            case "jpeg":
                return TYPE_JPEG;
            case "png":
                return TYPE_PNG;
            default:
                return TYPE_UNSUPPORTED;
        }
    }
}
