/*
 * Set only through its two setters; the class offers no getters.
 */
package com.dordavo.android.po;

/**
 * One banner of the home page: its image and the link it opens.
 */
public class BannerInfo {

	private String image;

	private String url;

	public void setImage(String image) {
		this.image = image;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
