/*
 * Plain holder for a notice in the dynamic list: a title and its text, both null until set.
 */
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

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
