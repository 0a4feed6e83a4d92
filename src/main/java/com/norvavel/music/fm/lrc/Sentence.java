/*
 * Holds one timed line of lyrics and a playing flag that callers set. isInTime tests a playback
 * position against the inclusive range.
 */
package com.norvavel.music.fm.lrc;

import java.io.Serializable;

/**
 * 一句歌词: its text and the time it is shown, fromTime to toTime in ms, both ends included. A
 * sentence made without an end lasts to Integer.MAX_VALUE, until Lyric ends it where the next one
 * starts.
 */
public class Sentence implements Serializable {

	/**
	 * A fixed id keeps serialized sentences readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 20071125L;

	private String content;
	private long fromTime;
	private long toTime;
	private boolean playing;

	public Sentence(String content, long fromTime, long toTime) {
		this.content = content;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public Sentence(String content, long fromTime) {
		// Integer.MAX_VALUE, about 24.8 days in ms, is widened to long. A sentence from 1000 is
		// therefore still in time at 5000 until setToTime shortens it.
		this(content, fromTime, Integer.MAX_VALUE);
	}

	public String getContent() {
		return content;
	}

	public long getFromTime() {
		return fromTime;
	}

	public long getToTime() {
		return toTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	public boolean isInTime(long time) {
		// Both ends are inclusive, so if one sentence's toTime equals the next one's fromTime, a
		// position exactly on that boundary matches both.
		return time >= fromTime && time <= toTime;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
