/*
 * Wraps a MusicPO with the state it has inside one FM channel: the track id, the channel id,
 * counts for ding, cai and plays, matching user flags, and playback progress. Identity rests on
 * trackId, which both equals and hashCode use.
 */
package com.norvavel.music.fm.po;

import android.text.TextUtils;

import java.io.Serializable;

public class FmMusicPO implements Serializable {

	private static final long serialVersionUID = -7060210544600464481L;

	String trackId;

	MusicPO musicPO;

	int fmId;

	int ding;

	int playTimes;

	boolean isDing;

	boolean isCai;

	int cai;

	int playingTime;

	boolean playing;

	/**
	 * Matches by trackId. When the argument's id is non-empty, the two ids must be equal; when it
	 * is empty, this id must be empty too. As a result, all entries without a track id are equal
	 * to one another, and a null argument gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		FmMusicPO po = (FmMusicPO) o;
		if (po != null) {
			if (!TextUtils.isEmpty(po.getTrackId())) {
				isEquals = po.getTrackId().equals(trackId);
			} else {
				if (TextUtils.isEmpty(this.trackId))
					isEquals = true;
			}
		}
		return isEquals;
	}

	/**
	 * An empty or null trackId hashes to 0, which agrees with equals treating all such entries as
	 * equal.
	 */
	@Override
	public int hashCode() {
		return TextUtils.isEmpty(trackId) ? 0 : trackId.hashCode();
	}

	public int getCai() {
		return cai;
	}

	public int getDing() {
		return ding;
	}

	public int getFmId() {
		return fmId;
	}

	public MusicPO getMusicPO() {
		return musicPO;
	}

	public int getPlayTimes() {
		return playTimes;
	}

	public int getPlayingTime() {
		return playingTime;
	}

	public String getTrackId() {
		return trackId;
	}

	public boolean isCai() {
		return isCai;
	}

	public boolean isDing() {
		return isDing;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * setCai and setDing are each overloaded: the int form sets the count, and the boolean form
	 * sets the isCai or isDing flag.
	 */
	public void setCai(int cai) {
		this.cai = cai;
	}

	public void setCai(boolean isCai) {
		this.isCai = isCai;
	}

	public void setDing(int ding) {
		this.ding = ding;
	}

	public void setDing(boolean isDing) {
		this.isDing = isDing;
	}

	public void setFmId(int fmId) {
		this.fmId = fmId;
	}

	public void setMusicPO(MusicPO musicPO) {
		this.musicPO = musicPO;
	}

	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setPlayingTime(int playingTime) {
		this.playingTime = playingTime;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

}
