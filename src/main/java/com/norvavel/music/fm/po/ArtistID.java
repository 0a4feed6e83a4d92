/*
 * Serializable holder of an artist id string plus a hasDetail flag.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

/**
 * 艺人ID
 * 
 *
 */
public class ArtistID implements Serializable {

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -7060210544600464381L;
	
	private String id ;
	/**
	 * Stays false until setHasDetail(true) is called.
	 */
	private boolean hasDetail = false;
	
	public String getId() {
		return id;
	}

	public boolean isHasDetail() {
		return hasDetail;
	}

	public void setHasDetail(boolean hasDetail) {
		this.hasDetail = hasDetail;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
}
