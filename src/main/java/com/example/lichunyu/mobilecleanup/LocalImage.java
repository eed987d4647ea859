/*
 * Holds one image's file details together with its gray-level fingerprint and mean gray.
 * ImageUtils.createLocalImage builds it with a null hash and then sets the hash and the average.
 */
package com.example.lichunyu.mobilecleanup;

import java.util.Date;

public class LocalImage {

    String sourceHash; // 指纹
    int averageGray; // 平均灰度值
    String filePath; // 文件路径
    long fileSize; // 文件大小
    String fileName; // 文件名
    Date modifiedDate; // 修改时间


    /**
     * Leaves every field at its default: null references and a size and gray of zero.
     */
    public LocalImage() {

    }
    public LocalImage(String sourceHashCode,String filePath,long fileSize,String fileName,Date modifiedDate) {
        this.sourceHash = sourceHashCode;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.modifiedDate = modifiedDate;

    }
    public String getSourceHash() {
        return sourceHash;
    }

    public void setAverageGray(int averageGray) {
        this.averageGray = averageGray;
    }

    public void setSourceHash(String hash) {
        this.sourceHash = hash;
    }
    public String getFilePath() {
        return filePath;
    }
    public int getAverageGray() {
        return averageGray;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    @Override
    public String toString() {
        // Only the hash, path and size appear here; the name, date and gray level are left out.
        return "LocalImage{" +
                ", sourceHashCode='" + sourceHash + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }
}
