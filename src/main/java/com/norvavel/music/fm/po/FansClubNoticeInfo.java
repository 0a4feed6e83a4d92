/*
 * Holder for one notice in the notice list: title, body text, the poster's user name and the
 * creation time, all null until set.
 */
package com.norvavel.music.fm.po;

import java.util.Date;

/**
 * 粉丝团公告
 */
public class FansClubNoticeInfo {

	private String title;
	private String noticeContent;
	private String userName;
	/**
	 * Date is mutable, and the setter stores the reference it is given, so later changes to that
	 * object show here.
	 */
	private Date createTime;

	public Date getCreateTime() {
		return createTime;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public String getTitle() {
		return title;
	}

	public String getUserName() {
		return userName;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
