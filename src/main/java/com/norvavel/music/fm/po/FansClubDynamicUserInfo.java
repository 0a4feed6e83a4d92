/*
 * Plain holder for one user's display name and logo, as listed by
 * FansClubDynamicActivity.getUsers; both are null until set.
 */
package com.norvavel.music.fm.po;

/**
 * 粉丝团新成员
 */
public class FansClubDynamicUserInfo {

	private String userName;
	private String userLogo;

	public String getUserLogo() {
		return userLogo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
