/*
 * Holds the parts of one link in a fans club dynamic feed: a url, a type string, artist and folder
 * ids as strings, and a numeric activity id. Nothing is parsed or checked; each setter stores its
 * value as given.
 */
package com.norvavel.music.fm.po;

public class FansClubDynamicLinkUrlInfo {

	private String url;
	private String type;
	private String artistId;
	private String folderId;
	/**
	 * Because this is a long, an unset value reads as 0 rather than null.
	 */
	private long activityId;

	public long getActivityId() {
		return activityId;
	}

	public String getArtistId() {
		return artistId;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
