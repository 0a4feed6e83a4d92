/*
 * Holds a visitor name and icon string, and ShareMusicPo keeps a list of these as its likes. It
 * declares no serialVersionUID, so Java derives one from the class structure.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

public class ShareLike implements Serializable {
    private String visitorName;
    private String visitorIcon;

    public String getVisitorIcon() {
        return visitorIcon;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorIcon(String visitorIcon) {
        this.visitorIcon = visitorIcon;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }
}
