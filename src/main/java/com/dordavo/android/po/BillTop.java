/*
 * Mutable record for one chart entry, made of an int ID and three Strings for name, singer and
 * icon path. It is filled either through the four-argument constructor or through the setters, and
 * it prints itself as a single line for logs.
 */
package com.dordavo.android.po;

public final class BillTop {
	private int topId;
	private String topName;
	private String topSinger;
	private String topIconPath;

	public BillTop() {

	}

	/**
	 * Arguments are assigned in order, with no checks, so null strings stay null.
	 */
	public BillTop(int topId, String topName, String topSinger, String topIconPath) {
		this.topId = topId;
		this.topName = topName;
		this.topSinger = topSinger;
		this.topIconPath = topIconPath;

	}

	public int getTopId() {
		return topId;
	}

	public void setTopId(int topId) {
		this.topId = topId;
	}

	public String getTopName() {
		return topName;
	}

	public void setTopName(String topName) {
		this.topName = topName;
	}

	public String getTopSinger() {
		return topSinger;
	}

	public void setTopSinger(String topSinger) {
		this.topSinger = topSinger;
	}

	public String getTopIconPath() {
		return topIconPath;
	}

	public void setTopIconPath(String topIconPath) {
		this.topIconPath = topIconPath;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Each field is written as name=value and the pairs are separated by spaces, so topId 3
		// with a null topName begins "topId=3 topName=null topSinger=".
		result.append("topId=" + this.topId).append(" topName=" + this.topName).append(" topSinger=" + this.topSinger)

		.append(" topIconPath=" + this.topIconPath);

		return result.toString();
	}
}
