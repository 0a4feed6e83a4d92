/*
 * Holds one file record as plain fields with getters and setters: ids and a code, name and author,
 * an image URL, a map3Path, create and update times as strings, a folder id, and three Integer
 * status fields. No method checks or relates these values; each is passed through exactly as set.
 */
package com.norvavel.music.fm.po;

public class TFileInfo {

    private String fileId;
    private String fileCode;
    private String fileName;
    private String coludId;
    private String author;
    private String imgUrl;
    private String map3Path;
    /**
     * Times are Strings, so they are never parsed here. Sorting or comparing them works on
     * characters and matches time order only if every value uses the same fixed-width format.
     */
    private String createTime;
    /**
     * status, resultStatus and isCloud are boxed Integers, so they are null until set. Unboxing
     * one to int, for example in a comparison with an int, throws NullPointerException while it is
     * unset.
     */
    private Integer status;
    private String updateTime;
    private String folderId;
    private Integer resultStatus;
    private Integer isCloud;
    private String fileBelong;

    public String getAuthor() {
        return author;
    }

    public String getColudId() {
        return coludId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFileBelong() {
        return fileBelong;
    }

    public String getFileCode() {
        return fileCode;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getIsCloud() {
        return isCloud;
    }

    public String getMap3Path() {
        return map3Path;
    }

    public Integer getResultStatus() {
        return resultStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setColudId(String coludId) {
        this.coludId = coludId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileBelong(String fileBelong) {
        this.fileBelong = fileBelong;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsCloud(Integer isCloud) {
        this.isCloud = isCloud;
    }

    public void setMap3Path(String map3Path) {
        this.map3Path = map3Path;
    }

    public void setResultStatus(Integer resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
