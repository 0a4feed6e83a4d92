/*
 * Plain data holder for one advertisement entry: five string fields, each read and written through
 * its own getter and setter with no checks, so any field stays null until it is set.
 */
package com.norvavel.music.fm.po;

public class ADInfo {
	private String text;
	private String creative;
	/**
	 * Kept apart from creative; setting one never changes the other.
	 */
	private String creative2;
	private String url;
	private String adID;//"adID": "110000000000000000000000_OSV432_1355306340000",
	
	public String getAdID() {
		return adID;
	}
	public String getCreative() {
		return creative;
	}
	public String getCreative2() {
		return creative2;
	}
	public String getText() {
		return text;
	}
	public String getUrl() {
		return url;
	}
	public void setAdID(String adID) {
		this.adID = adID;
	}
	public void setCreative(String creative) {
		this.creative = creative;
	}
	public void setCreative2(String creative2) {
		this.creative2 = creative2;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
