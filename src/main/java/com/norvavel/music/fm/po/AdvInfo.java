/*
 * Holds one advertising slide: a type string, a list of photo strings, how long the slide stays
 * shown and an artist id, with plain accessors and no checks.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class AdvInfo {
	
	private String type; // 包含字段, "latest"UpdateVideoStruct

	private List<String> photoes; //UpdateAnthologyInfoStruct
	private int showTime; // 停留多久 秒
	private String artistID;
	
	public String getArtistID() {
		return artistID;
	}
	public List<String> getPhotoes() {
		return photoes;
	}
	public int getShowTime() {
		return showTime;
	}
	public String getType() {
		return type;
	}
	
	
	public void setArtistID(String artistID) {
		this.artistID = artistID;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getPhotoes.
	 */
	public void setPhotoes(List<String> photoes) {
		this.photoes = photoes;
	}
	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
