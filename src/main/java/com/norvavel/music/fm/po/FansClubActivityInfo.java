/*
 * Serializable holder for one fan-club activity, so it can be passed as an Intent extra. It
 * carries ids, name, description, image and link URLs, a type and a state code.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

/**
 * 粉丝团活动. state: 2 running, 21 winners announced, 22 ended.
 */
public class FansClubActivityInfo implements Serializable {

	/**
	 * Fixed at 1 so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and fansId are primitive longs, so an unset value reads as 0 and cannot be told apart
	 * from an id of 0.
	 */
	private long id;
	private long fansId;
	private String name;
	private String description;
	private String imageMiddleUrl;
	/**
	 * Codes other than 2, 21 and 22 have no meaning given here; an unset state reads 0.
	 */
	private int state;
	private String url;
	private String type;

	public String getDescription() {
		return description;
	}

	public long getFansId() {
		return fansId;
	}

	public long getId() {
		return id;
	}

	public String getImageMiddleUrl() {
		return imageMiddleUrl;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setFansId(long fansId) {
		this.fansId = fansId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageMiddleUrl(String imageMiddleUrl) {
		this.imageMiddleUrl = imageMiddleUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;
	}

}
