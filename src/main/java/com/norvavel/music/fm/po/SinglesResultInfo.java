/*
 * Bundles a list of ConfigItem with two id strings, one for singles folders and one for disc
 * folders. Each is stored as a single String, so any splitting into separate ids is left to
 * callers.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class SinglesResultInfo {
    private List<ConfigItem> configItems;
    private String singlesFolderIds;
    private String discFolderIds;

    public List<ConfigItem> getConfigItems() {
        return configItems;
    }

    public String getDiscFolderIds() {
        return discFolderIds;
    }

    public String getSinglesFolderIds() {
        return singlesFolderIds;
    }

    public void setConfigItems(List<ConfigItem> configItems) {
        this.configItems = configItems;
    }

    public void setDiscFolderIds(String discFolderIds) {
        this.discFolderIds = discFolderIds;
    }

    public void setSinglesFolderIds(String singlesFolderIds) {
        this.singlesFolderIds = singlesFolderIds;
    }
}
