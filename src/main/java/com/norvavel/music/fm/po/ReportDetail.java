package com.norvavel.music.fm.po;

/**
 * 举报项: icon is a drawable id; tag tells the item apart when clicked.
 */
public class ReportDetail {

	private int icon;
	private String description;
	private String tag;

	public String getDescription() {
		return description;
	}

	public int getIcon() {
		return icon;
	}

	public String getTag() {
		return tag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
