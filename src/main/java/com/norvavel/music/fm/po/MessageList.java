/*
 * Pairs a list of MessageInfo entries with a long duration. Both are plain fields, and list stays
 * null until setList is called.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class MessageList {
	private long duration;

	public long getDuration() {
		return duration;
	}

	public List<MessageInfo> getList() {
		return list;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setList(List<MessageInfo> list) {
		this.list = list;
	}

	private List<MessageInfo> list;
}
