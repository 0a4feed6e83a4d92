/*
 * A mutable user row, built empty, from id, name and photo only, or from all six fields.
 */
package com.dordavo.android.po;

/**
 * A user (or singer) in a list. userType 0 is a friend reached by in-app message, 1 a receiver
 * reached by SMS at phoneNumber.
 */
public class ComUserListItem {

	private int userId;

	private String userName;

	private String nickName;

	private String photoPath;

	private int userType;

	/**
	 * Only meaningful when userType is 1; other items may leave it null.
	 */
	private String phoneNumber;

	/**
	 * Leaves ids and userType at 0 and every string null.
	 */
	public ComUserListItem() {

	}

	/**
	 * userType stays 0, so an item built this way counts as a friend reached by in-app message.
	 */
	public ComUserListItem(int userId, String userName, String photoPath) {
		this.userId = userId;
		this.userName = userName;
		this.photoPath = photoPath;
	}

	public ComUserListItem(int userId, String userName, String nickName, String photoPath, int userType,
			String phoneNumber) {
		this.userId = userId;
		this.userName = userName;
		this.nickName = nickName;
		this.photoPath = photoPath;
		this.userType = userType;
		this.phoneNumber = phoneNumber;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * No setter: userType can only be given through the six-argument constructor.
	 */
	public int getUserType() {
		return userType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
