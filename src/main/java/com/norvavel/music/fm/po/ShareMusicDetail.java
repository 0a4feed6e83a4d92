/*
 * Records one share-activity entry: a type string, the uv and pv counters, a visitor name and
 * icon, a share date and a remark. ShareMusicPo holds a list of these as its details. It is
 * Serializable without a declared serialVersionUID, so adding or removing fields changes the
 * derived version and breaks reading older serialized data.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;
import java.util.Date;

public class ShareMusicDetail implements Serializable {
    private String type;
    private int uv;
    private int pv;
    private String visitorName;
    private String visitorIcon;
    /**
     * Kept as a java.util.Date rather than a String, so formatting is left to whoever displays it.
     */
    private Date shareDate;
    private String remark;

    public int getPv() {
        return pv;
    }

    public String getRemark() {
        return remark;
    }

    public Date getShareDate() {
        return shareDate;
    }

    public String getType() {
        return type;
    }

    public int getUv() {
        return uv;
    }

    public String getVisitorIcon() {
        return visitorIcon;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShareDate(Date shareDate) {
        this.shareDate = shareDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public void setVisitorIcon(String visitorIcon) {
        this.visitorIcon = visitorIcon;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }
}
