/*
 * Describes one vote entry: an id, a name, background and image URLs, and a list of ShortMsgInfo
 * items.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class VoteInfo {

	private int id;
	private String name;
	private String bg;
	private String imgBgUrl;
	private String imgBtnUrl;
	private String imgLogUrl;
	/**
	 * Exposed as getShortMsgList and setShortMsgList. The setter stores the caller's reference, so
	 * later changes to that list show through this object, and the field stays null until set.
	 */
	private List<ShortMsgInfo> codes;

	public String getBg() {
		return bg;
	}

	public int getId() {
		return id;
	}

	public String getImgBgUrl() {
		return imgBgUrl;
	}

	public String getImgBtnUrl() {
		return imgBtnUrl;
	}

	public String getImgLogUrl() {
		return imgLogUrl;
	}

	public String getName() {
		return name;
	}

	public List<ShortMsgInfo> getShortMsgList() {
		return codes;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgBgUrl(String imgBgUrl) {
		this.imgBgUrl = imgBgUrl;
	}

	public void setImgBtnUrl(String imgBtnUrl) {
		this.imgBtnUrl = imgBtnUrl;
	}

	public void setImgLogUrl(String imgLogUrl) {
		this.imgLogUrl = imgLogUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortMsgList(List<ShortMsgInfo> shortMsgList) {
		this.codes = shortMsgList;
	}

}
