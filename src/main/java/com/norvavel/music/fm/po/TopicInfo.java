/*
 * Holds one topic entry as mutable fields: image and logo URLs, a description, a recommendation
 * index, praise, chat and attend counters, a fans-group id, four Room strings, the poster's name
 * and photo, three lists of picture strings, a like flag, timestamps, a state and three int
 * markers. Every method is a plain accessor. Nothing keeps the lists, picCount and the counters
 * consistent with each other, so whatever fills the object must set each one.
 */
package com.norvavel.music.fm.po;

import android.widget.GridView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TopicInfo implements Serializable {
    /**
     * Id, FansGroupId, the Room fields, UserName, CreateTime, State and UpdateTime start with a
     * capital letter, while their accessors use camel case such as getId and getUserName. Code
     * that maps fields by name must match these spellings.
     */
    private long Id;
    private String imgUrl;
    private String description;
    private String logoUrl;
    private int recommendIndex;
    private int praiseNumber;
    private int chatNumber;
    private int attendNumber;
    private long FansGroupId;
    private String RoomChatId;
    private String RoomChatHost;
    private String RoomUid;
    private String RoomTopic;
    /**
     * picCount is stored separately from the picture lists. Nothing here sets it from their sizes,
     * so it can disagree with them.
     */
    private int picCount;
    private String UserName;
    private String userPhoto;
    /**
     * The three picture lists, big, middle and small, are each stored by reference and start null.
     * No method compares them, so they may differ in length.
     */
    private List<String> bigPicList;
    private List<String> middlePicList;
    private List<String> smallPicList;
    /**
     * Starts false; it is read through isLike() and written through setLike.
     */
    private boolean isLike = false;
    /**
     * Holds a GridView reference alongside the data. The getter and setter pass the reference
     * through unchanged.
     */
    private GridView gridView;

    private Date CreateTime;
    private int State;
    private Date UpdateTime;

    /**
     * isHot, isNew and isTop are ints rather than booleans, so any value can be stored. Their
     * getters return the raw number unchanged, for example 2 stays 2, and callers decide how to
     * interpret it.
     */
    private int isHot;
    private int isNew;
    private int isTop;

    public int getAttendNumber() {
        return attendNumber;
    }

    public List<String> getBigPicList() {
        return bigPicList;
    }

    public int getChatNumber() {
        return chatNumber;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public String getDescription() {
        return description;
    }

    public long getFansGroupId() {
        return FansGroupId;
    }

    public GridView getGridView() {
        return gridView;
    }

    public long getId() {
        return Id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsHot() {
        return isHot;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getIsTop() {
        return isTop;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<String> getMiddlePicList() {
        return middlePicList;
    }

    public int getPicCount() {
        return picCount;
    }

    public int getPraiseNumber() {
        return praiseNumber;
    }

    public int getRecommendIndex() {
        return recommendIndex;
    }

    public String getRoomChatHost() {
        return RoomChatHost;
    }

    public String getRoomChatId() {
        return RoomChatId;
    }

    public String getRoomTopic() {
        return RoomTopic;
    }

    public String getRoomUid() {
        return RoomUid;
    }

    public List<String> getSmallPicList() {
        return smallPicList;
    }

    public int getState() {
        return State;
    }

    public Date getUpdateTime() {
        return UpdateTime;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setAttendNumber(int attendNumber) {
        this.attendNumber = attendNumber;
    }

    public void setBigPicList(List<String> bigPicList) {
        this.bigPicList = bigPicList;
    }

    public void setChatNumber(int chatNumber) {
        this.chatNumber = chatNumber;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFansGroupId(long fansGroupId) {
        FansGroupId = fansGroupId;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setId(long id) {
        Id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMiddlePicList(List<String> middlePicList) {
        this.middlePicList = middlePicList;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setPraiseNumber(int praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public void setRecommendIndex(int recommendIndex) {
        this.recommendIndex = recommendIndex;
    }

    public void setRoomChatHost(String roomChatHost) {
        RoomChatHost = roomChatHost;
    }

    public void setRoomChatId(String roomChatId) {
        RoomChatId = roomChatId;
    }

    public void setRoomTopic(String roomTopic) {
        RoomTopic = roomTopic;
    }

    public void setRoomUid(String roomUid) {
        RoomUid = roomUid;
    }

    public void setSmallPicList(List<String> smallPicList) {
        this.smallPicList = smallPicList;
    }

    public void setState(int state) {
        State = state;
    }

    public void setUpdateTime(Date updateTime) {
        UpdateTime = updateTime;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
