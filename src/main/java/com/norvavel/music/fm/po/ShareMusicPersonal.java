/*
 * Wraps a single list of strings behind a getter and setter. The list is stored by reference and
 * is null until it is set.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class ShareMusicPersonal {
    private List<String> personalList;

    public List<String> getPersonalList() {
        return personalList;
    }

    public void setPersonalList(List<String> personalList) {
        this.personalList = personalList;
    }
}
