/*
 * Wraps one track for an FM list. It holds the trackId, an optional MusicPO, an FM ID, vote counts
 * and flags, and play data. Identity comes only from trackId, and equals and hashCode agree on
 * that, so hash sets and maps treat two wrappers of the same track as one entry. It is
 * Serializable, and any MusicPO stored in it is serialized along with it.
 */
package com.dordavo.android.po;

import android.text.TextUtils;

import java.io.Serializable;

public class FmMusicPO implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	String trackId;
	MusicPO musicPO;
	int fmId;
	int ding;
	int cai;
	boolean playing;
	boolean isCai;
	boolean isDing;

	int playingTime;

	int playTimes;

	/**
	 * Only trackId is compared, and every other field is ignored. For example, "a1" against "a1"
	 * gives true even when ding and fmId differ. Null and empty trackId count as the same value,
	 * so two wrappers with no ID are equal. A null argument gives false.
	 */
	@Override
	public boolean equals(Object o) {

		FmMusicPO musicPO = (FmMusicPO) o;
		if (musicPO != null) {
			if (!TextUtils.isEmpty(musicPO.getTrackId())) {
				if (musicPO.getTrackId().equals(this.trackId)) {
					return true;
				}

			} else if (TextUtils.isEmpty(this.trackId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null and empty trackId both give 0, which matches equals treating them as one value.
	 */
	@Override
	public int hashCode() {
		return TextUtils.isEmpty(trackId) ? 0 : trackId.hashCode();
	}

	public int getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}

	/**
	 * The boolean flags and the int counts of the same name, isDing with ding and isCai with cai,
	 * are separate fields and are never kept in step here.
	 */
	public boolean isDing() {
		return isDing;
	}

	public void setDing(boolean isDing) {
		this.isDing = isDing;
	}

	public boolean isCai() {
		return isCai;
	}

	public void setCai(boolean isCai) {
		this.isCai = isCai;
	}

	public int getDing() {
		return ding;
	}

	public void setDing(int ding) {
		this.ding = ding;
	}

	public int getCai() {
		return cai;
	}

	public void setCai(int cai) {
		this.cai = cai;
	}

	public int getFmId() {
		return fmId;
	}

	public void setFmId(int fmId) {
		this.fmId = fmId;
	}

	public MusicPO getMusicPO() {
		return musicPO;
	}

	public void setMusicPO(MusicPO musicPO) {
		this.musicPO = musicPO;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public int getPlayingTime() {
		return playingTime;
	}

	public void setPlayingTime(int playingTime) {
		this.playingTime = playingTime;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

}
