/*
 * Holder for an activity inside a dynamic entry: its middle-size image URL, its link URL and the
 * users shown with it.
 */
package com.norvavel.music.fm.po;

import java.util.List;

/**
 * 粉丝团动态中的活动
 */
public class FansClubDynamicActivity {

	private String imageMiddleUrl;
	private String url;
	/**
	 * Null until set, so code that iterates it must check for null first.
	 */
	private List<FansClubDynamicUserInfo> users;

	public String getImageMiddleUrl() {
		return imageMiddleUrl;
	}

	public String getUrl() {
		return url;
	}

	public List<FansClubDynamicUserInfo> getUsers() {
		return users;
	}

	public void setImageMiddleUrl(String imageMiddleUrl) {
		this.imageMiddleUrl = imageMiddleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUsers(List<FansClubDynamicUserInfo> users) {
		this.users = users;
	}

}
