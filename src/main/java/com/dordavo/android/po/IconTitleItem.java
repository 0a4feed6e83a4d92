/*
 * Fixed at construction; iconPath is stored but has no getter, so only id and title are read, as
 * Top1 does.
 */
package com.dordavo.android.po;

/**
 * A chart of the top lists: its id, its title and its icon path.
 */
public class IconTitleItem {

	private int id;

	private String title;

	private String iconPath;

	public IconTitleItem(int id, String title, String iconPath) {
		this.id = id;
		this.title = title;
		this.iconPath = iconPath;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
