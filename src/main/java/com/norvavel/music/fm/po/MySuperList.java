/*
 * Bundles an update time string, a list of MusicPO songs and a list of image strings. Each list is
 * null until its setter is called.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class MySuperList {

	private String updateTime;
	private List<MusicPO> musicList;
	private List<String> images;

	public List<String> getImages() {
		return images;
	}

	public List<MusicPO> getMusicList() {
		return musicList;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setMusicList(List<MusicPO> musicList) {
		this.musicList = musicList;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
