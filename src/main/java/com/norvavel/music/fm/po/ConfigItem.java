/*
 * Holds one configuration entry as a tag, a name and a string value, plus an optional NewSinglesPO
 * object. All four fields are plain get and set pairs with no checks.
 */
package com.norvavel.music.fm.po;

public class ConfigItem {
	private String tag;
	private String name;
	private String value;
	private NewSinglesPO newSingles;

	public String getName() {
		return name;
	}

	public NewSinglesPO getNewSingles() {
		return newSingles;
	}

	public String getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewSingles(NewSinglesPO newSingles) {
		this.newSingles = newSingles;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
