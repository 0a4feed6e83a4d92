/*
 * Describes one entry of a menu: an icon, a title, an enabled flag and an integer tag whose values
 * the TAG_ constants define.
 */
package com.norvavel.music.fm.po;

/**
 * 高级菜单选项条目
 *
 */
public class ActionItem {
	
	/**
	 * Tags run from 0 to 4, and the tag field also defaults to 0, so an item whose tag is never
	 * set reads as TAG_ADD.
	 */
	public static final int TAG_ADD = 0;
	public static final int TAG_SHARE = 1;
	public static final int TAG_DOWNLOAD= 2;
	public static final int TAG_DELETE = 3;
	public static final int TAG_UPLOAD = 4;
	
	/**
	 * 选项图标
	 */
	private int icon;
	
	/**
	 * 选项标题
	 */
	private String title;
	
	
	/**
	 * 是否可用
	 */
	private boolean isEnable = true;
	
	
	private int tag;
	

	public int getIcon() {
		return icon;
	}

	public int getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
