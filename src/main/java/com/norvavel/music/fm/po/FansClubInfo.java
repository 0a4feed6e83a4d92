/*
 * Describes one fans club: its ids, its artist, image urls at three sizes, social account strings,
 * counts, dates, chat room details and the current user's relation to the club. It is
 * Serializable, so it can be stored or passed whole, and every field except isDefault is a plain
 * get and set pair. The only link between fields is in setType: storing type 1 also sets
 * isDefault. Because of that, the order in which setType and setDefault are called decides the
 * final value of isDefault.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;
import java.util.Date;

public class FansClubInfo implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay readable after compatible field changes. Changing
	 * it makes objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -5624144389525059444L;

	private long id;
	private String name;
	private String artistId;
	private String artistName;
	private String imageSmallUrl;
	private String imageMiddleUrl;
	private String imageBigUrl;
	private String folderId;
	private int state;
	private String qq;
	private String uKey;
	private String weiBo;
	private String weiXin;
	private String tieBa;
	private String fansCall;
	private String description;
	private int level;
	private int member;
	private int type;
	private int verify;
	/**
	 * Starts false and becomes true either through setDefault or through setType(1).
	 */
	private boolean isDefault = false;
	private String iconUrl;
	/**
	 * The Date objects are stored by reference, so a caller that changes a Date after setting it
	 * also changes the value this object holds.
	 */
	private Date updateTime;
	private Date createTime;
	private String chatHost;
	private String chatRoomId;
	private String uid;
	private String userName;
	/**
	 * isJoined and hasActivity start false until set. Their accessors are isJoined/setJoined and
	 * isHasActivity/setHasActivity.
	 */
	private boolean isJoined;
	private boolean hasActivity;

	public boolean isHasActivity() {
		return hasActivity;
	}

	public void setHasActivity(boolean hasActivity) {
		this.hasActivity = hasActivity;
	}

	public boolean isJoined() {
		return isJoined;
	}

	public void setJoined(boolean isJoined) {
		this.isJoined = isJoined;
	}

	public String getuKey() {
		return uKey;
	}

	public void setuKey(String uKey) {
		this.uKey = uKey;
	}

	public String getUserName() {
		return userName;
	}

	public String getUid() {
		return uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getChatHost() {
		return chatHost;
	}

	public void setChatHost(String chatHost) {
		this.chatHost = chatHost;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getFansCall() {
		return fansCall;
	}

	public void setFansCall(String fansCall) {
		this.fansCall = fansCall;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeiBo() {
		return weiBo;
	}

	public void setWeiBo(String weiBo) {
		this.weiBo = weiBo;
	}

	public String getWeiXin() {
		return weiXin;
	}

	public void setWeiXin(String weiXin) {
		this.weiXin = weiXin;
	}

	public String getTieBa() {
		return tieBa;
	}

	public void setTieBa(String tieBa) {
		this.tieBa = tieBa;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getArtistId() {
		return artistId;
	}

	public int getLevel() {
		return level;
	}

	public int getMember() {
		return member;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMember(int member) {
		this.member = member;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getImageSmallUrl() {
		return imageSmallUrl;
	}

	public void setImageSmallUrl(String imageSmallUrl) {
		this.imageSmallUrl = imageSmallUrl;
	}

	public String getImageMiddleUrl() {
		return imageMiddleUrl;
	}

	public void setImageMiddleUrl(String imageMiddleUrl) {
		this.imageMiddleUrl = imageMiddleUrl;
	}

	public String getImageBigUrl() {
		return imageBigUrl;
	}

	public void setImageBigUrl(String imageBigUrl) {
		this.imageBigUrl = imageBigUrl;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores type, and for type 1 also sets isDefault to true. Any other value leaves isDefault as
	 * it was, so setType(1) followed by setType(2) still reports isDefault as true. A later
	 * setDefault call overrides either result.
	 */
	public void setType(int type) {
		this.type = type;
		if (type == 1)
			isDefault = true;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Overrides whatever setType set earlier; a later setType(1) sets it back to true.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

}
