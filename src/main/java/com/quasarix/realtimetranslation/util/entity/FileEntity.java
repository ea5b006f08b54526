/*
 * Serializable record of one scanned file. Its path, name, two type fields, modified time and size
 * are all strings; it also carries a thumbnail and a selection flag.
 */
package com.quasarix.realtimetranslation.util.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/** A file found by a scan. */
public class FileEntity implements Serializable {

    private String filePath;
    private String fileName;
    /**
     * fileType and fileRealType are two separate type fields, and this class only sets them.
     */
    private String fileType;
    private String fileRealType;
    private String fileLastModifiedTime;
    private String fileSize;
    /**
     * The bitmap is transient, so it is not serialized; a copy rebuilt from serialized form has a
     * null bitmap.
     */
    private transient Bitmap bitmap;
    /**
     * The selection flag is public, so it can be written through setCheck or directly.
     */
    public boolean isCheck;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileRealType(String fileRealType) {
        this.fileRealType = fileRealType;
    }

    public void setFileLastModifiedTime(String fileLastModifiedTime) {
        this.fileLastModifiedTime = fileLastModifiedTime;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
