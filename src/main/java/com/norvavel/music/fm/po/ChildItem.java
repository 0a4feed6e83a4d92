/*
 * Plain holder for one entry: name, value, tag, dec, imgUrl and an order.
 */
package com.norvavel.music.fm.po;

/**
 * 首页子项: a list entry with its name, value and tag, sorted by order.
 */
public class ChildItem {

	private String name;
	private String value;
	private String tag;
	private String dec;
	private String imgUrl;
	/**
	 * Boxed, so it is null until set. Comparing by it unboxes, which throws NullPointerException
	 * for an unset order.
	 */
	private Integer order;

	public String getDec() {
		return dec;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public Integer getOrder() {
		return order;
	}

	public String getValue() {
		return value;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
