/*
 * Holds one track entry: artist ID and name lists, track name and ID, and small and big cover
 * URLs. Every field is a String with a plain getter and setter, and there is no constructor that
 * takes arguments.
 */
package com.dordavo.android.po;

public final class EveryBodyListen {

	/**
	 * The list fields are single Strings; nothing here splits them or keeps the ID list and the
	 * name list in step with each other.
	 */
	private String artistIDList; // 歌手ID列表
	private String imageUrlSmall; // 小封面URL
	private String artistNameList; // 歌手名列表
	private String trackName; // 歌曲名
	private String imageUrlBig; // 大封面URL
	private String trackID; // 歌曲ID

	public EveryBodyListen() {
		super();
	}

	public String getArtistIDList() {
		return artistIDList;
	}

	public void setArtistIDList(String artistIDList) {
		this.artistIDList = artistIDList;
	}

	public String getImageUrlSmall() {
		return imageUrlSmall;
	}

	public void setImageUrlSmall(String imageUrlSmall) {
		this.imageUrlSmall = imageUrlSmall;
	}

	public String getArtistNameList() {
		return artistNameList;
	}

	public void setArtistNameList(String artistNameList) {
		this.artistNameList = artistNameList;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getImageUrlBig() {
		return imageUrlBig;
	}

	public void setImageUrlBig(String imageUrlBig) {
		this.imageUrlBig = imageUrlBig;
	}

	public String getTrackID() {
		return trackID;
	}

	public void setTrackID(String trackID) {
		this.trackID = trackID;
	}

}
