/*
 * A mutable record of one comment from the everyone feed, holding both the song it is about and
 * its writer.
 */
package com.dordavo.android.po;

/**
 * A recent comment of any user, with the song (resource) it is about.
 */
public class EveryBodySay {

	/**
	 * resourceId, resourceName and resourceAuthor match the extras jump 6 opens CommentList1 with.
	 */
	private int resourceId;

	private String resourceName;

	private String resourceAuthor;

	/**
	 * resourceType and commentTime can be set but have no getters, so nothing reads them through
	 * this class.
	 */
	private int resourceType;

	/**
	 * userId, userName and userIconPath line up with the userId, userName and iconPath extras of
	 * jump 7.
	 */
	private int userId;

	private String userName;

	private String nickName;

	private String commentTime;

	private String userIconPath;

	private String content;

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceAuthor() {
		return resourceAuthor;
	}

	public void setResourceAuthor(String resourceAuthor) {
		this.resourceAuthor = resourceAuthor;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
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

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getUserIconPath() {
		return userIconPath;
	}

	public void setUserIconPath(String userIconPath) {
		this.userIconPath = userIconPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
