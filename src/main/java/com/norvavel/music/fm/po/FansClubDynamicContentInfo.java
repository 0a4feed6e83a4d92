/*
 * Has getters only, so nothing in this class sets its fields. The strings and Dates read null and
 * count reads 0 until they are filled from outside.
 */
package com.norvavel.music.fm.po;

import java.util.Date;

/**
 * The content of a dynamic entry; which fields are set depends on the entry's type.
 */
public class FansClubDynamicContentInfo {

	private String title;
	private String content;
	private String imageUrl;
	private String folderName;
	/**
	 * A primitive int, so a missing count reads as 0.
	 */
	private int count;
	/**
	 * These times are Date values, unlike the text times in FansClubDynamicRoute.
	 */
	private Date startTime;
	private Date endTime;
	private String location;
	private String detail;

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	public String getDetail() {
		return detail;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getImageUrl() {
		return imageUrl;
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

}
