/*
 * Holds one home-navigation entry: an icon resource int or icon URL, title, artist, state,
 * description, tag, order, folder id, an update string and new-badge fields. It is Serializable,
 * and every field is an int, boolean, String or Integer, so each can be written with it. Only
 * getters and setters act on the fields.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

/**
 * 首页导航的Item
 */
public class HomeItem implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after the class changes. Changing it makes
	 * earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = -8460210544600564481L;
	private int icon;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	private int isNew = 0;

	private String imgNewUrl;

	public String getImgNewUrl() {
		return imgNewUrl;
	}

	public void setImgNewUrl(String imgNewUrl) {
		this.imgNewUrl = imgNewUrl;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	// 艺人名称
	private String artist;
	// 歌曲名称
	private String title;
	// 状态,0:未连接,1:检查/传送中,2:等待传送,3:接收成功
	private String state;
	// 传送时间底下的传送数量
	private String description;
	// 传送名称后面的数量
	private String tag;
	// 排列顺序
	private Integer order;

	/**
	 * Exposed through getUpdate and setUpdate rather than through accessors named after the field.
	 */
	private String sUpdate;

	public String getUpdate() {
		return sUpdate;
	}

	public void setUpdate(String sUpdate) {
		this.sUpdate = sUpdate;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}


	private String iconUrl;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	private String folderID;

	public String getFolderID() {
		return folderID;
	}

	public void setFolderID(String folderID) {
		this.folderID = folderID;
	}

	/**
	 * order is an Integer and stays null until set, so callers that sort by it or unbox it must
	 * handle null.
	 */
	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * Defaults to false and is read through isShowPoint.
	 */
	private boolean showPoint = false;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowPoint() {
		return showPoint;
	}

	public void setShowPoint(boolean showPoint) {
		this.showPoint = showPoint;
	}
}
