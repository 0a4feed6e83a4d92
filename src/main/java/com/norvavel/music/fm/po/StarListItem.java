package com.norvavel.music.fm.po;

/**
 * 艺人详情列表项: tag "music" or an event, and its text.
 */
public class StarListItem {

	private String tag;
	private String content;

	public String getContent() {
		return content;
	}

	public String getTag() {
		return tag;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
