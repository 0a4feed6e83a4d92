/*
 * Holds a count, a start index that defaults to 0, a section position and a MsgInfo reference,
 * with getters and setters and no checks between them.
 */
package com.norvavel.music.fm.po;

public class Section {
    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * without going through the setters.
     */
    int count;
    int startIndex = 0;
    int sectionPosition;
    MsgInfo msgInfo;

    public int getCount() {
        return count;
    }

    public MsgInfo getMsgInfo() {
        return msgInfo;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMsgInfo(MsgInfo msgInfo) {
        this.msgInfo = msgInfo;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
