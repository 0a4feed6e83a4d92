/*
 * Extends MusicPO with the sharing data for one item: a target key and type, a channel and icon,
 * lists of ShareLike and ShareMusicDetail entries, and several integer counters. Every method is a
 * plain field accessor. No count is derived from the lists, so likeCount and detailCount must be
 * kept in step with likes and details by whatever fills the object. The isLoadingMore flag is
 * stored with the data and has two setters that write the same field.
 */
package com.norvavel.music.fm.po;

import java.util.Date;
import java.util.List;

public class ShareMusicPo extends MusicPO {
    /**
     * Serialization version for this subclass; it only matters if MusicPO makes the type
     * Serializable.
     */
    private static final long serialVersionUID = -7060210544600464482L;
    /**
     * CreateTime and TartgetKey start with a capital letter. getCreateTime and getTartgetKey still
     * return them, but code that reads fields by name must use these exact spellings.
     */
    private Date CreateTime;
    private String TartgetKey;
    private String targetType;
    /**
     * Both lists are stored by reference and are null until set. The getters return the same list
     * objects, so changes made through a returned list show up in this object.
     */
    private List<ShareLike> likes;
    private List<ShareMusicDetail> details;
    private String icon;
    private String schannel;
    private int shareCount;
    private int fenbNumber;
    private int uv;
    private int pv;
    private int pf;
    private int likeCount;
    private int detailCount;
    private int likeUpdateNum;
    private int trendsUpdateNum;
    private boolean isLoadingMore;
    public Date getCreateTime() {
        return CreateTime;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public List<ShareMusicDetail> getDetails() {
        return details;
    }

    public int getFenbNumber() {
        return fenbNumber;
    }

    public String getIcon() {
        return icon;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLikeUpdateNum() {
        return likeUpdateNum;
    }

    public List<ShareLike> getLikes() {
        return likes;
    }

    public int getPf() {
        return pf;
    }

    public int getPv() {
        return pv;
    }

    public String getSchannel() {
        return schannel;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTartgetKey() {
        return TartgetKey;
    }

    public int getTrendsUpdateNum() {
        return trendsUpdateNum;
    }

    public int getUv() {
        return uv;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    public void setDetails(List<ShareMusicDetail> details) {
        this.details = details;
    }

    public void setFenbNumber(int fenbNumber) {
        this.fenbNumber = fenbNumber;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Has the same effect as setLoadingMore; both write isLoadingMore, so either name can be used.
     */
    public void setIsLoadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeUpdateNum(int likeUpdateNum) {
        this.likeUpdateNum = likeUpdateNum;
    }

    public void setLikes(List<ShareLike> likes) {
        this.likes = likes;
    }

    public void setLoadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
    }

    public void setPf(int pf) {
        this.pf = pf;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setSchannel(String schannel) {
        this.schannel = schannel;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTartgetKey(String tartgetKey) {
        TartgetKey = tartgetKey;
    }

    public void setTrendsUpdateNum(int trendsUpdateNum) {
        this.trendsUpdateNum = trendsUpdateNum;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }
}
