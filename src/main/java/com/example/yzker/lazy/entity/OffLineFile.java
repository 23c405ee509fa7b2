/*
 * Holds one offline-file entry's name, upload time and path as plain fields with getters and
 * setters; nothing here checks or converts them, so each value is whatever was last set.
 */
package com.example.yzker.lazy.entity;

/**
 * One uploaded offline file as the service lists it.
 */
public class OffLineFile {
    private String fileName;
    private String uploadTime;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
