/*
 * Holds one lyric line with a time window that isInTime tests a playback position against, plus a
 * flag for the line now highlighted.
 */
package com.dordavo.android.business.player;

/**
 * 一句歌词: its text and the time it is shown, fromTime to toTime in ms, both ends included.
 */
public class Sentence {
	private String content;
	private long fromTime;
	private long toTime;
	private boolean isCurPlaying;

	/**
	 * A row that belongs to no time, such as the blank rows around the shown lines.
	 */
	public Sentence(String content) {
		// toTime -1 lies before fromTime 0, so isInTime is false for every time.
		this(content, 0, -1);
	}

	/**
	 * Lasts until Lyric ends it where the next sentence starts.
	 */
	public Sentence(String content, long fromTime) {
		// Integer.MAX_VALUE ms is about 24.8 days, so until setToTime the line matches every time
		// from fromTime on.
		this(content, fromTime, Integer.MAX_VALUE);
	}

	public Sentence(String content, long fromTime, long toTime) {
		this.content = content;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public String getContent() {
		return content;
	}

	public long getFromTime() {
		return fromTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	public boolean isInTime(long time) {
		return time >= fromTime && time <= toTime;
	}

	public boolean getIsCurPlaying() {
		return isCurPlaying;
	}

	public void setIsCurPlaying(boolean isCurPlaying) {
		this.isCurPlaying = isCurPlaying;
	}
}
