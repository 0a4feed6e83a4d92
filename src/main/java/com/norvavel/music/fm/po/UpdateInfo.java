/*
 * Holds an app update description: a version id string, an int upgrade flag, a path and info text.
 * These are set through the four-argument constructor or individually through the setters.
 */
package com.norvavel.music.fm.po;

/**
 * 更新信息实体类
 */

public class UpdateInfo {
    private String versionid; // 版本号
    /**
     * An int rather than a boolean, so how each value is read is up to the caller. The no-argument
     * constructor leaves it at 0 and the strings null.
     */
    private int upgrade; // 是否更新标识
    private String path; // 版本更新地址
    private String info; // 版本更新信息

    public UpdateInfo() {
    }

    public UpdateInfo(String versionid, int upgrade, String path, String info) {
        this.versionid = versionid;
        this.upgrade = upgrade;
        this.path = path;
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public String getPath() {
        return path;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public String getVersionid() {
        return versionid;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public void setVersionid(String versionid) {
        this.versionid = versionid;
    }
}
