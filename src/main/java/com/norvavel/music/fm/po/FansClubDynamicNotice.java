package com.norvavel.music.fm.po;

/**
 * 粉丝团动态中的公告
 */
public class FansClubDynamicNotice {

	private String title;
	private String content;

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

}
