/*
 * Holds one fan-count record as plain fields with no validation: an int record id, a long
 * fansNumfansId, an int type, an updateNum counter and a time kept as a String.
 */
package com.norvavel.music.fm.po;

public class TFansNum {
    private int fansNumId;
    /**
     * Declared long while fansNumId is int, so values cannot move between the two without a cast.
     */
    private long fansNumfansId;
    private int fansNumType;
    private int updateNum;
    private String fansNumTime;

    public int getFansNumId() {
        return fansNumId;
    }

    public String getFansNumTime() {
        return fansNumTime;
    }

    public int getFansNumType() {
        return fansNumType;
    }

    public long getFansNumfansId() {
        return fansNumfansId;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public void setFansNumId(int fansNumId) {
        this.fansNumId = fansNumId;
    }

    public void setFansNumTime(String fansNumTime) {
        this.fansNumTime = fansNumTime;
    }

    public void setFansNumType(int fansNumType) {
        this.fansNumType = fansNumType;
    }

    public void setFansNumfansId(long fansNumfansId) {
        this.fansNumfansId = fansNumfansId;
    }

    public void setUpdateNum(int updateNum) {
        this.updateNum = updateNum;
    }
}
