package com.dravonex.fastprint.models;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A document picked for printing, carried between screens as a Serializable. It holds either one
 * file or a list of files (several pictures), never both: getFileList() is null for a single file
 * and getFile() is null for a list. The upload answer, page count and document password are filled
 * in as the document goes through conversion and preview.
 */
public class FileProvider implements Serializable {
    private String oriFileName;
    private File file;
    private ArrayList<File> fileList;
    private ConvertsUploadResponse convertsUploadResponse;
    private int numberOfPage;
    private String password;

    private FileProvider() {
    }

    public static FileProvider create(String name, File file) {
        FileProvider fileProvider = new FileProvider();
        fileProvider.oriFileName = name;
        fileProvider.file = file;
        return fileProvider;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the provider.
     */
    public static FileProvider create(String name, List<File> files) {
        FileProvider fileProvider = new FileProvider();
        fileProvider.oriFileName = name;
        fileProvider.fileList = files != null ? new ArrayList<>(files) : null;
        return fileProvider;
    }

    public String getOriFileName() {
        return oriFileName;
    }

    public File getFile() {
        return file;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public ConvertsUploadResponse getConvertsUploadResponse() {
        return convertsUploadResponse;
    }

    public void setConvertsUploadResponse(ConvertsUploadResponse convertsUploadResponse) {
        this.convertsUploadResponse = convertsUploadResponse;
    }

    public int getNumberOfPage() {
        return numberOfPage;
    }

    public void setNumberOfPage(int numberOfPage) {
        this.numberOfPage = numberOfPage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
