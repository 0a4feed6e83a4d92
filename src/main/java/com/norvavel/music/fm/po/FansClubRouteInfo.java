/*
 * Holder for one tour entry: title, location, detail, the poster's user name and three Date times
 * for start, end and creation. Every field is null until its setter runs.
 */
package com.norvavel.music.fm.po;

import java.util.Date;

/**
 * 粉丝团行程
 */
public class FansClubRouteInfo {

	private String title;
	private String location;
	private String detail;
	private String userName;
	/**
	 * Start and end are set independently, either may be null, and nothing here checks their
	 * order.
	 */
	private Date startTime;
	private Date endTime;
	private Date createTime;

	public Date getCreateTime() {
		return createTime;
	}

	public String getDetail() {
		return detail;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getLocation() {
		return location;
	}

	public Date getStartTime() {
		return startTime;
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

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Stores the caller's Date reference itself, so changing that object later also changes this
	 * entry.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
