package com.norvavel.music.fm.po;

/**
 * One visitor who liked a share. Name and icon are null until set.
 */
public class ShareLike {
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
