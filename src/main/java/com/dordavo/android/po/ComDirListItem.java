/*
 * Fixed at construction, with getters only; Top1 builds one per chart from the chart's id and
 * title with the arrow drawable.
 */
package com.dordavo.android.po;

/**
 * An entry of a directory list: its key, its name and its icon, a drawable resource id (0 for none).
 */
public class ComDirListItem {

	private int id;

	private String name;

	private int iconPath;

	public ComDirListItem(int id, String name, int iconPath) {
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIconPath() {
		return iconPath;
	}
}
