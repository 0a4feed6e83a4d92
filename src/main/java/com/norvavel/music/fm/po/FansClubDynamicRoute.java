/*
 * Holds a tour stop inside a dynamic entry. Its times stay as unparsed strings, unlike
 * FansClubRouteInfo, whose times are Date values.
 */
package com.norvavel.music.fm.po;

/**
 * 粉丝团动态中的行程. The times are text such as "2014-05-01T20:00:00".
 */
public class FansClubDynamicRoute {

	private String title;
	/**
	 * Not parsed or checked here; the setters store any string as given.
	 */
	private String startTime;
	private String endTime;
	private String content;

	public String getContent() {
		return content;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
