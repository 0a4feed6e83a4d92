package com.norvavel.music.fm.po;

/**
 * A message the server pushes to the notification bar. id is its notification id; it shows only
 * between displayStart and displayEnd (ms) when both are set.
 */
public class MessageInfo {
	private int id;
	private String text;
	private String url;
	private long displayStart;
	private long displayEnd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getDisplayStart() {
		return displayStart;
	}

	public void setDisplayStart(long displayStart) {
		this.displayStart = displayStart;
	}

	public long getDisplayEnd() {
		return displayEnd;
	}

	public void setDisplayEnd(long displayEnd) {
		this.displayEnd = displayEnd;
	}
}
