package com.example.yzker.lazy.entity;

import java.io.Serializable;

/**
 * A file or folder in the browsers, and a row in the transfer lists. isSuccess is the transfer
 * state: -1 waiting, 0 to 100 progress, 101 done, -2 failed.
 */
public class FileEntity implements Serializable {
    private String name;
    private String pathName;
    private String size;
    private boolean isFile;
    private boolean isChoose;
    private float isSuccess = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean getIsFile() {
        return isFile;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public float getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(float isSuccess) {
        this.isSuccess = isSuccess;
    }
}
