/*
 * A mutable record of one comment, filled field by field through setters; the writer's fields and
 * the content are read back by getters.
 */
package com.dordavo.android.po;

/**
 * A comment on a song (the target): who wrote it and what.
 */
public class Comment {

	private int userId;

	private String userName;

	private String nickName;

	private String userIconPath;

	/**
	 * targetId and targetName can be set but have no getters, so nothing reads them through this
	 * class.
	 */
	private int targetId;

	private String targetName;

	private String content;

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

	public String getUserIconPath() {
		return userIconPath;
	}

	public void setUserIconPath(String userIconPath) {
		this.userIconPath = userIconPath;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
