/*
 * Holds one user's profile and account settings as a serializable value object. Fields change only
 * through setters or through clone, which builds a new instance and copies all 24 fields one by
 * one. The constructor sets publishData and acceptMsg to 1; every other field starts null, 0 or
 * false. getUserIconPath and setUserIconPath read and write the same field as the userIconUrl
 * accessors, and toString reports a subset of the fields for logging.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

public final class UserInfo implements Serializable {

    /**
     * Kept fixed so objects serialized earlier still deserialize after compatible field changes;
     * changing the number makes those older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600564482L;

    private String userName;
    private String userNickName;
    private String userBgUrl;
    private String userIconUrl;
    /**
     * An int here, while UserPoint keeps its userId as a String, so matching the two needs a
     * conversion.
     */
    private int userId;
    private String email;
    private String tomId;
    private String sex;
    private String birthday;
    /**
     * Stored beside the birthday string, and no setter keeps the two in step.
     */
    private long birthTime;
    private String province;
    private String city;
    private String desc;
    private String signature;
    private String mobile;
    private int liveCityId;
    /**
     * Stored as a String, read with isJoin() and written with setJoin().
     */
    private String isJoin;
    private String clineKey;
    private int publishData;
    private int acceptMsg;
    private int age;
    private int sexId;
    private boolean isAutoLogin;
    /**
     * Starts at 0 and is reached only through GetType and SetType, whose names begin with
     * capitals.
     */
    private int type = 0;

    public int GetType() {
        return type;
    }

    public void SetType(int type) {
        this.type = type;
    }

    /**
     * Starts publishData and acceptMsg at 1 rather than 0; clone calls this constructor and then
     * overwrites both with the source's values.
     */
    public UserInfo() {
        publishData = 1;
        acceptMsg = 1;
    }

    @Override
    public UserInfo clone() {
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.acceptMsg = acceptMsg;
            userInfo.age = age;
            userInfo.birthday = birthday;
            userInfo.birthTime = birthTime;
            userInfo.city = city;
            userInfo.desc = desc;
            userInfo.email = email;
            userInfo.liveCityId = liveCityId;
            userInfo.mobile = mobile;
            userInfo.province = province;
            userInfo.publishData = publishData;
            userInfo.sex = sex;
            userInfo.sexId = sexId;
            userInfo.signature = signature;
            userInfo.userIconUrl = userIconUrl;
            userInfo.userBgUrl = userBgUrl;
            userInfo.userId = userId;
            userInfo.userName = userName;
            userInfo.userNickName = userNickName;
            userInfo.tomId = tomId;
            userInfo.isAutoLogin = isAutoLogin;
            userInfo.type = type;
            userInfo.clineKey = clineKey;
            userInfo.isJoin = isJoin;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    public int getAcceptMsg() {
        return acceptMsg;
    }

    public int getAge() {
        return age;
    }

    public long getBirthTime() {
        return birthTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getClineKey() {
        return clineKey;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public int getLiveCityId() {
        return liveCityId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public int getPublishData() {
        return publishData;
    }

    public String getSex() {
        return sex;
    }

    public int getSexId() {
        return sexId;
    }

    public String getSignature() {
        return signature;
    }

    public String getTomId() {
        return tomId;
    }

    public String getUserBgUrl() {
        return userBgUrl;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public String isJoin() {
        return isJoin;
    }

    public void setAcceptMsg(int acceptMsg) {
        this.acceptMsg = acceptMsg;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void setBirthTime(long birthTime) {
        this.birthTime = birthTime;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClineKey(String clineKey) {
        this.clineKey = clineKey;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public void setLiveCityId(int liveCityId) {
        this.liveCityId = liveCityId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPublishData(int publishData) {
        this.publishData = publishData;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSexId(int sexId) {
        this.sexId = sexId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTomId(String tomId) {
        this.tomId = tomId;
    }

    public void setUserBgUrl(String userBgUrl) {
        this.userBgUrl = userBgUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    /**
     * The older program's name for the avatar URL, userIconUrl.
     */
    public String getUserIconPath() {
        return userIconUrl;
    }

    /**
     * Writes userIconUrl, the same field setUserIconUrl writes, so whichever of the two runs last
     * wins.
     */
    public void setUserIconPath(String userIconPath) {
        this.userIconUrl = userIconPath;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("userId=" + this.userId).append(" userName=" + this.userName)
                .append(" userNickName=" + this.userNickName)
                .append(" sex=" + this.sex)
                .append(" province=" + this.province)
                .append(" city=" + this.city)
                .append(" email=" + this.email)
                .append(" userIconPath=" + this.userIconUrl)
                .append(" userBgPath=" + this.userBgUrl).append(" age=" + this.age)
                .append(" signature=" + this.signature).append(" desc=" + this.desc);
        return builder.toString();
    }
}
