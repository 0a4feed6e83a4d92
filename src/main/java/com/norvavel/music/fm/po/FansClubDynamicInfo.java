/*
 * Getter-only holder for one dynamic entry. It carries who posted it, with name and logo, when,
 * the group id and a description, plus nested content and link objects.
 */
package com.norvavel.music.fm.po;

import java.util.Date;

/**
 * 粉丝团动态: one entry of the dynamic list, its type choosing how it is shown.
 */
public class FansClubDynamicInfo {

	/**
	 * A plain string; how its values map to layouts is decided outside this class.
	 */
	private String type;
	private String userName;
	private String userLogo;
	private Date createTime;
	private String description;
	/**
	 * A primitive long, so a missing group id reads as 0.
	 */
	private long fansGroupId;
	private FansClubDynamicContentInfo contentInfo;
	private FansClubDynamicLinkUrlInfo linkUrlInfo;

	public FansClubDynamicContentInfo getContentInfo() {
		return contentInfo;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getDescription() {
		return description;
	}

	public long getFansGroupId() {
		return fansGroupId;
	}

	public FansClubDynamicLinkUrlInfo getLinkUrlInfo() {
		return linkUrlInfo;
	}

	public String getType() {
		return type;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public String getUserName() {
		return userName;
	}

}
