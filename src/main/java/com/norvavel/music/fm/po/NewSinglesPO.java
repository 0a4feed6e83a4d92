/*
 * Holds the folder id and release date text of the FM album a MusicPO track belongs to. It is
 * Serializable so it can be serialized with MusicPO.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

public class NewSinglesPO implements Serializable {
	private static final long serialVersionUID = -1L;
	private String folderId;
	/** FM发布时间 */
	private String date;

	public String getDate() {
		return date;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

}
