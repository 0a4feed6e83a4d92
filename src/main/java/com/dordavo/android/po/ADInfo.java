/*
 * Plain holder for one advertisement's data: the advertiser ID, message text, two creatives and a
 * URL, each kept as a String through matching getter and setter pairs. Nothing is checked or
 * transformed on the way in or out.
 */
package com.dordavo.android.po;

public class ADInfo {

	// 广告主ID
	private String adID;

	// 个性消息文字内容
	private String text;

	// 个性消息提示创意
	private String creative;

	// 第二帧创意
	private String creative2;

	/**
	 * Any string, null included, is stored and returned exactly as given.
	 */
	private String url;

	public ADInfo() {
		super();
	}

	public String getAdID() {
		return adID;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreative() {
		return creative;
	}

	public void setCreative(String creative) {
		this.creative = creative;
	}

	public String getCreative2() {
		return creative2;
	}

	public void setCreative2(String creative2) {
		this.creative2 = creative2;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
