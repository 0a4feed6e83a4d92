/*
 * Holds per-folder data as plain fields: an int record id, the folder id string, a read time and
 * an int status.
 */
package com.norvavel.music.fm.po;

public class TFolderNum {
    private int folderNumId;
    private String folderNumfolderId;
    /**
     * A boxed Long, so it is null until set. Unboxing it to long throws NullPointerException while
     * it is unset.
     */
    private Long folderNumReadTime;
    private int folderNumStatus;

    public int getFolderNumId() {
        return folderNumId;
    }

    public Long getFolderNumReadTime() {
        return folderNumReadTime;
    }

    public int getFolderNumStatus() {
        return folderNumStatus;
    }

    public String getFolderNumfolderId() {
        return folderNumfolderId;
    }

    public void setFolderNumId(int folderNumId) {
        this.folderNumId = folderNumId;
    }

    public void setFolderNumReadTime(Long folderNumReadTime) {
        this.folderNumReadTime = folderNumReadTime;
    }

    public void setFolderNumStatus(int folderNumStatus) {
        this.folderNumStatus = folderNumStatus;
    }

    public void setFolderNumfolderId(String folderNumfolderId) {
        this.folderNumfolderId = folderNumfolderId;
    }
}
